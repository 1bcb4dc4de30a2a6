package com.ss.android.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section at the top of the list drawn over the rows
 * ("pinned"); the adapter says where the header stands and how opaque it is at each scroll state.
 */
public class PinnedHeaderListView extends ListView {

    public interface PinnedHeaderAdapter {
        View getPinnedHeaderView(ViewGroup parent);

        void configurePinnedHeader(PinnedHeaderListView view);
    }

    static final class PinnedHeader {
        View view;
        boolean visible;
        int y;
        int height;
        int alpha = 255;
        int state;
        boolean animating;
    }

    PinnedHeader[] headers = new PinnedHeader[0];
    private PinnedHeaderAdapter pinnedAdapter;
    private boolean drawPinnedHeader = true;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof PinnedHeaderAdapter) {
            pinnedAdapter = (PinnedHeaderAdapter) adapter;
            PinnedHeader header = new PinnedHeader();
            header.view = pinnedAdapter.getPinnedHeaderView(this);
            headers = new PinnedHeader[]{header};
        } else {
            pinnedAdapter = null;
            headers = new PinnedHeader[0];
        }
        requestLayout();
    }

    public void setDrawPinnedHeader(boolean draw) {
        drawPinnedHeader = draw;
        invalidate();
    }

    public void hidePinnedHeader() {
        for (PinnedHeader header : headers) {
            header.visible = false;
        }
    }

    /**
     * Measures and lays out the header views for the list's current width.
     */
    public void ensurePinnedHeaderLayout() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return;
        }
        for (PinnedHeader header : headers) {
            View view = header.view;
            if (view == null) {
                continue;
            }
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.height = view.getMeasuredHeight();
            view.layout(0, 0, width, header.height);
        }
    }

    /**
     * Height taken at the top by headers pinned above the section header: none in this list.
     */
    public int getTotalTopPinnedHeaderHeight() {
        return 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedAdapter == null || !drawPinnedHeader) {
            return;
        }
        pinnedAdapter.configurePinnedHeader(this);
        for (PinnedHeader header : headers) {
            if (!header.visible || header.view == null) {
                continue;
            }
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), header.y);
            if (header.alpha < 255) {
                canvas.saveLayerAlpha(0, 0, header.view.getWidth(), header.view.getHeight(), header.alpha);
            }
            header.view.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
