/*
 * Inflates a bar with previous-chapter, next-chapter and catalog text views and a divider, exposed
 * as public fields for the caller to fill in. Every constructor runs init, which finds the
 * children, sets the background color and installs a touch listener that consumes touches.
 * logEvent is the shared logging hook that the click listener classes call with their label and
 * ids.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.detail.R;

public class SerialCatalogView extends RelativeLayout{
	
	public SerialCatalogView(Context context) {
		super(context);
		init();
	}

	public SerialCatalogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SerialCatalogView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SerialCatalogView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
	
	public TextView prevChapterView;
	public TextView nextChapterView;
	public TextView catalogView;
	public View     divider;
	
	/**
	 * Called from all four constructors after super, so the child views exist once any constructor
	 * returns.
	 */
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.serial_catalog_layout, this);
		prevChapterView = (TextView)findViewById(R.id.txt_pre_chapter);
		nextChapterView = (TextView)findViewById(R.id.txt_next_chapter);
		catalogView = (TextView)findViewById(R.id.txt_catalog);
		divider = findViewById(R.id.catalog_divider);
		setBackgroundColor(getResources().getColor(R.color.ssxinmian4));

        // Consumes touches that reach this view itself, so they are not handed back to the parent;
        // child views handle their own.
        setOnTouchListener(new SerialCatalogView$1());
	}
	
	/**
	 * Sends the label with the group and item ids to EventLogger under "detail"; package-private
	 * so the listener classes here can call it.
	 */
	final void logEvent(String label, long groupId, long itemId) {
		EventLogger.onEvent(getContext(), "detail", label, groupId, itemId);

	}

}
