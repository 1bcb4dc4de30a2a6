package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.android.article.base.R;

/**
 * Hosts one inflated loading view and can center it itself instead of using the FrameLayout's own
 * placement.
 */
public class LoadingFlashView extends FrameLayout {

    private View loadingView;

    /**
     * Gravity of the flash image; 2 centers the loading view inside this layout.
     */
    private int imageGravity;

    public LoadingFlashView(Context context) {
        super(context);
        setupView(context, null, 0);
    }

    public LoadingFlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context, attrs, 0);
    }

    public LoadingFlashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context, attrs, defStyleAttr);
    }
    
    private void setupView(Context context, AttributeSet attrs, int defStyleAttr) {
    	LayoutInflater inflater = LayoutInflater.from(context);
    	// Inflated with attachToRoot false so it is added only once, by the addView call below.
    	loadingView = inflater.inflate(R.layout.loading_flash_view, this, false);
    	
    	
    	if (attrs != null) {
    		TypedArray a = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.LoadingFlashView, defStyleAttr, 0);
            // Without attributes, imageGravity stays 0, so the normal FrameLayout layout is used.
            imageGravity = a.getInt(R.styleable.LoadingFlashView_flash_image_gravity, 1);
            a.recycle();
    	}
    	
    	addView(loadingView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	if (imageGravity == 2) {
    		// Centers using measured sizes, so an oversized child gets negative offsets and
    		// overflows evenly on both sides; a 100-wide parent and a 40-wide child give left =
    		// 30.
    		int left = (r - l - loadingView.getMeasuredWidth()) / 2;
        	int top = (b - t - loadingView.getMeasuredHeight()) / 2;
        	
        	int right = left + loadingView.getMeasuredWidth();
        	int bottom = top + loadingView.getMeasuredHeight();
        	
        	loadingView.layout(left, top, right, bottom);
    	} else {
    		super.onLayout(changed, l, t, r, b);
    	}
    	
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }
    
    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    	
    }

    /** Stops the animation the loading view plays, if any (the screen is no longer shown). */
    public void stopAnimation() {
        loadingView.clearAnimation();
    }
}
