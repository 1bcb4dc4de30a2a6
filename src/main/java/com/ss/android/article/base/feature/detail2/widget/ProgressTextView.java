/*
 * Turns a text view into a download button whose label, background and text color follow a Status,
 * with a rounded progress bar drawn under the text while downloading or paused. setStatus posts
 * its work to the view's queue, creates the two rects and the offscreen bitmap if needed, updates
 * text and styling, and stores the new status last. setProgress stores a fraction and asks for a
 * redraw; onDraw then fills the bitmap up to that fraction and draws it before the text.
 * refreshStatusStyle re-reads the colors for the current status.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.detail.R;

public class ProgressTextView extends TextView {

    /**
     * backgroundRect spans the full view and gives the shape of the base round rect; progressRect
     * grows from the left edge to width times progress.
     */
    RectF backgroundRect;
    RectF progressRect;
    /**
     * Offscreen surface: renderBitmap paints the base round rect, and onDraw paints progress on
     * top of it. The fill accumulates until renderBitmap replaces the bitmap.
     */
    Canvas bitmapCanvas;
    Bitmap bitmap;
    /**
     * Fraction of the width filled, meant for 0 to 1; reset to 0 on a fresh download and set to 1
     * when finished.
     */
    float progress;
    private Paint basePaint;
    private Paint reachedPaint;

    public enum Status {
        IDLE,
        DOWNLOADING,
        PAUSING,
        FAILURE,
        FINISH_INSTALL,
        FINISH_OPEN
    }

    /**
     * Read by onDraw; written only at the end of setStatus's posted task, after the rects exist.
     */
    Status status = Status.IDLE;
    /**
     * 圆角角度
     */
    private float radius = DimensUtils.dip2Px(getContext(), 6f);

    private int finishBackgroundRes;
    private int idleBackgroundRes;
    private int idleTextColorRes;

    /**
     * Defaults are set before init because init may override only the idle background from XML.
     */
    public ProgressTextView(Context context) {
        super(context);
        idleBackgroundRes = R.drawable.bg_detail_progress_textview;
        idleTextColorRes = R.color.ssxinxian3;
        finishBackgroundRes = R.drawable.bg_detail_progress_textview_finish;
        init(context, null);
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleBackgroundRes = R.drawable.bg_detail_progress_textview;
        idleTextColorRes = R.color.ssxinxian3;
        finishBackgroundRes = R.drawable.bg_detail_progress_textview_finish;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressTextView);
            idleBackgroundRes = a.getResourceId(R.styleable.ProgressTextView_idle_background, R.drawable.bg_detail_progress_textview);
            a.recycle();
        }
        setText(R.string.download_now);
        setTextColor(getIdleTextColor());
        setBackgroundDrawable(getResources().getDrawable(idleBackgroundRes));
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(getReachedColor());
        reachedPaint.setAlpha(255);
        // SRC_IN keeps the progress color only where the bitmap already has pixels, so the fill
        // stays inside the rounded base shape.
        reachedPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(getBaseColor());
    }

    protected int getIdleTextColor() {
        return getResources().getColor(idleTextColorRes);
    }

    protected Drawable getIdleBackground() {
        return getResources().getDrawable(idleBackgroundRes);
    }

    protected Drawable getFinishBackGround() {
        return getResources().getDrawable(finishBackgroundRes);
    }

    protected int getDownloadTextColor() {
        return getResources().getColor(R.color.ssxinzi7);
    }

    protected int getBaseColor() {
        return getResources().getColor(R.color.bg_progress_textview_downloading);
    }

    protected int getReachedColor() {
        return getResources().getColor(R.color.ssxinmian8);
    }

    /**
     * set radius
     * @param radius in pixels
     */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * update progress
     * @param progress [0,1]
     */
    public void setProgress(float progress) {
        this.progress = progress;
        // invalidate() may only be called on the main thread; from any other thread
        // postInvalidate() schedules the redraw there.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * render a background bitmap
     */
    final void renderBitmap() {
        // Skipped while the view has no size, leaving the bitmap as it was. Each call allocates a
        // new bitmap, which clears any progress fill.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // The canvas is reused and pointed at the new bitmap.
        if (bitmapCanvas == null) {
            bitmapCanvas = new Canvas(bitmap);
        } else {
            bitmapCanvas.setBitmap(bitmap);
        }
        bitmapCanvas.drawRoundRect(backgroundRect, radius, radius, basePaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Only the two in-progress states draw the bar; the other states rely on the background
        // drawable.
        if (status == Status.DOWNLOADING || status == Status.PAUSING) {

            // For example, width 200 and progress 0.25 give a fill 50 px wide and the full height.
            progressRect.right = getWidth() * progress;
            progressRect.bottom = getHeight();

            // Rebuilds the base bitmap if the size was zero when setStatus ran or the bitmap was
            // never made.
            if (backgroundRect == null || backgroundRect.bottom == 0 || backgroundRect.right == 0 || bitmap == null) {
                if (backgroundRect == null) {
                    backgroundRect = new RectF( 0f, 0f, getWidth(), getHeight());
                } else {
                    backgroundRect.right = getWidth();
                    backgroundRect.bottom = getHeight();
                }

                renderBitmap();
            }

            if (bitmapCanvas != null) {
                bitmapCanvas.drawRect(progressRect, reachedPaint);
            }

            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        // Called after the bitmap so the label is drawn on top of it.
        super.onDraw(canvas);
    }

    public void setStatus(final Status status) {
        // Posted so the work runs on the main thread through the view's queue, whatever thread
        // calls setStatus.
        post(new Runnable() {
            @Override
            public void run() {

                if (backgroundRect == null || getWidth() == 0 || getHeight() == 0) {
                    backgroundRect = new RectF(0f, 0f, getWidth(), getHeight());
                }
                if (progressRect == null || getHeight() == 0) {
                    progressRect = new RectF(0f, 0f, 0f, getHeight());
                }

                if (bitmap == null || bitmapCanvas == null) {
                    renderBitmap();
                }

                switch (status) {
                    case IDLE:
                        setText(R.string.download_now);
                        break;
                    case DOWNLOADING:
                        // Compares with the old status, which is still unchanged here. From
                        // PAUSING the text changes but the bitmap and progress are kept, so the
                        // bar resumes; from any other state the bar restarts at 0.
                        if (ProgressTextView.this.status != Status.DOWNLOADING) {
                            setText(R.string.downloading);
                            if (ProgressTextView.this.status != Status.PAUSING) {
                                renderBitmap();
                                progress = 0f;
                            }
                        }
                        break;
                    case PAUSING:
                        setText(R.string.pause_download);
                        break;
                    case FINISH_INSTALL:
                        // Finished states set progress to 1, though they use a drawable background
                        // and onDraw draws no bar for them.
                        progress = 1f;
                        setText(R.string.install_now);

                        break;
                    case FINISH_OPEN:
                        progress = 1f;
                        setText(R.string.open_now);

                        break;
                    case FAILURE:
                        setText(R.string.redownload );
                        break;
                    default:
                        break;
                }

                if (status == Status.IDLE || status == Status.FAILURE) {
                    setBackgroundDrawable(getIdleBackground());
                    setTextColor(getIdleTextColor());
                } else if (status == Status.FINISH_INSTALL || status == Status.FINISH_OPEN) {
                    setBackgroundDrawable(getFinishBackGround());
                    setTextColor(getDownloadTextColor());
                } else {
                    // In-progress states clear the background so the bitmap drawn in onDraw is the
                    // visible shape.
                    setBackgroundResource(0);
                    setTextColor(getDownloadTextColor());
                }

                // Set last so onDraw never sees an in-progress status before progressRect and
                // backgroundRect exist.
                ProgressTextView.this.status = status;
            }
        });
    }

    /**
     * 刷新组件各种颜色
     */
    public final void refreshStatusStyle() {

        // Re-reads the colors from resources. In-progress states rebuild the bitmap so the new
        // base color shows, and onDraw then repaints the fill at the current progress.
        basePaint.setColor(getBaseColor());
        reachedPaint.setColor(getReachedColor());
        reachedPaint.setAlpha(255);

        switch (this.status){

            case IDLE:
            case FAILURE:
                setBackgroundDrawable(getIdleBackground());
                setTextColor(getIdleTextColor());
                break;
            case DOWNLOADING:
            case PAUSING:
                renderBitmap();
                setTextColor(getDownloadTextColor());
                break;
            case FINISH_OPEN:
            case FINISH_INSTALL:
                setBackgroundDrawable(getFinishBackGround());
                setTextColor(getDownloadTextColor());
                break;
            default:
                break;
        }
        invalidate();
    }


}
