/*
 * Shows a row of clickable tag views, one for each item with a non-empty word and url, and places
 * only as many as fit on a single line. setData inflates the tags and attaches their click
 * listeners. onMeasure sizes the container from the children that fit. onLayout rebuilds rows,
 * rowTops and lineCount and positions only the children of the first row. getDisplayNumbers
 * reports lineCount, so its value is meaningful only after a layout pass.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.R;
import com.ss.android.article.common.entity.SubEntranceItem;

import java.util.ArrayList;
import java.util.List;

public class SingleLineLinerLayout extends LinearLayout{

	/**
	 * Kept for the click listener, which passes it to AdUrlHandler.
	 */
	Context context;

	public SingleLineLinerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initInflater();
	}



	public SingleLineLinerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initInflater();
	}
	public SingleLineLinerLayout(Context context) {
		super(context);
		this.context = context;
		initInflater();
	}
	private List<List<View>> rows = new ArrayList<List<View>>();//每一行的child view
	private List<Integer> rowTops = new ArrayList<Integer>();//每一行的高度
	private LayoutInflater inflater;
	/**
	 * Package-private so the click listener can look up the clicked item's word.
	 */
	List<SubEntranceItem> items;
	/**
	 * Number of children placed in the first row by the last onLayout; it is 0 before any layout.
	 */
	private int lineCount;
	
	private void initInflater() {
		inflater = LayoutInflater.from(getContext());
	}
	public void setCategoryName(String category){
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// child view 测量
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		//父容器需要的测度值
		int maxWidth = 0;
		int maxheight = 0;
		int childLeft = 0;

		int selfWidth = MeasureSpec.getSize(widthMeasureSpec);
		int selfHeight = MeasureSpec.getSize(heightMeasureSpec);
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		childLeft += getPaddingLeft() + getPaddingRight();
		// The row height becomes the vertical padding plus the tallest child.
		// Example: padding 10, children 30 and 40 tall gives 50.
		int tempLineHeight = getPaddingTop() + getPaddingBottom();//行高累加值

		int childCount = getChildCount();
		for(int i = 0; i< childCount; i++) {
			View child = getChildAt(i);
			// The cast below relies on children carrying MarginLayoutParams; views added by
			// setData get LinearLayout.LayoutParams, which extend it.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			MarginLayoutParams childParams = (MarginLayoutParams)child.getLayoutParams();
			//当前控件宽度，包括当前控件和左右margain宽度
			int childWidth = child.getMeasuredWidth() + childParams.leftMargin+childParams.rightMargin;
			//当前控件高度，包括控件高度+上下margain高度
			int childHeight = child.getMeasuredHeight() + childParams.topMargin + childParams.bottomMargin;
			//累加值超过最大宽度，停止测量
			if (childLeft+childWidth > selfWidth) {
				// The first child that overflows ends measuring. Example: width 300, padding 10+10
				// and children 100 wide give running widths 120, 220, then 320 > 300, so maxWidth
				// becomes max(220, 100) = 220 and the remaining children are ignored.
				maxWidth = Math.max(childLeft, childWidth);	//取最大的
				maxheight += tempLineHeight;
				break;
			} else {
				childLeft += childWidth;
				tempLineHeight = Math.max(tempLineHeight, childHeight + getPaddingTop() + getPaddingBottom());
			}
			// Reached only when every child fit; with no children the loop never runs and both
			// sizes stay 0, padding included.
			if (i == childCount-1) {
				maxWidth = Math.max(maxWidth, childLeft);
				maxheight += tempLineHeight;
			}
		}
		

		// Only EXACTLY uses the spec size; AT_MOST and UNSPECIFIED take the computed values as
		// they are.
		setMeasuredDimension(widthSpecMode == MeasureSpec.EXACTLY? selfWidth:maxWidth, 
				heightSpecMode == MeasureSpec.EXACTLY? selfHeight:maxheight);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		rows.clear();
		rowTops.clear();
		lineCount = 0;

		int selfWidth = getWidth();

		int tempWidth = getPaddingLeft();//行宽累加值
		int tempHeight = getPaddingTop();//行高累加值

		List<View> views = new ArrayList<View>();//当前行的view
		int childCount = getChildCount();
		for(int i = 0; i< childCount; i++) {
			View child = getChildAt(i);
			MarginLayoutParams childParams = (MarginLayoutParams)child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			if ((tempWidth + childParams.leftMargin + childWidth + childParams.rightMargin + getPaddingRight()) > selfWidth) {//超出宽度，结束本行
				//记录当前行的最大高度
				rowTops.add(tempHeight);
				//将当前行的view添加到容器中
				rows.add(views);
				
				//获取第一行显示的数量
				if(lineCount == 0){
					lineCount = views.size();
				}
				
				views = new ArrayList<View>();

				break;
			} else {
				//叠加行宽
				tempWidth += childWidth + childParams.leftMargin + childParams.rightMargin;
				//得到最大的行高
				tempHeight = Math.max(tempHeight, childHeight + childParams.topMargin + childParams.bottomMargin);
				views.add(child);  	
			}
		}
		//记录最后一行
		rowTops.add(tempHeight);
		// After a break, views is the fresh empty list, so this adds an empty second row; when
		// nothing overflowed it adds the only row.
		rows.add(views);
		//获取第一行显示的数量
		if(lineCount == 0){
			// Reached when every child fit, so lineCount becomes the full child count; with no
			// children it is 0.
			lineCount = rows.get(0).size();
		}
		
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineCounts = rows.size();
		for (int i = 0; i < lineCounts; i++) {
			List<View> singleViews = rows.get(i);
			int currentRowTop = rowTops.get(i);
			Log.e("SingleLineLinerLayout", "第" +i+ "行 ："+ singleViews.size() + " , "+singleViews);
			Log.e("SingleLineLinerLayout", "第" +i+ "行， ："+ currentRowTop );
			for (int j = 0; j < singleViews.size(); j++) {
				View childView = singleViews.get(j);
				if(childView.getVisibility() == View.GONE){
					continue;
				}
				MarginLayoutParams childParams = (MarginLayoutParams)childView.getLayoutParams();

				// Each child starts after the previous child's width and margins. Example: padding
				// 8 and a first child 60 wide with margins 4 and 4 place it at 12..72, and left
				// then moves to 76.
				int lc = left + childParams.leftMargin;
				int tc = top + childParams.topMargin;
				int rc = lc + childView.getMeasuredWidth();
				int bc = tc + childView.getMeasuredHeight();

				Log.e("SingleLineLinerLayout", childView+" , l = "+lc +" , t = "+t +" , r ="+rc+" , b = "+bc);

				childView.layout(lc, tc, rc, bc);
				left += childParams.leftMargin + childParams.rightMargin + childView.getMeasuredWidth();
			}
			left = getPaddingLeft();
			top += currentRowTop;
		}
	}
	
	/**
	 * Views are removed first, so a null or empty list clears the layout.
	 */
	public void setData(List<SubEntranceItem> items){
		this.items = items;
		removeAllViews();
		if(items == null || items.size() == 0){
			return;
		}
		for(int i = 0; i < items.size(); i++){
			String tag = this.items.get(i).word;
			String url = this.items.get(i).url;
			if(tag == null || AppHelpers.isEmpty(tag)){
				continue ;
			}
			if(url == null || AppHelpers.isEmpty(url)){
				continue ;
			}
			// Inflated without a parent, so addView supplies default layout params.
			View tagView = inflater.inflate(R.layout.sub_tag_item, null);
			TextView tvTag = (TextView)tagView.findViewById(R.id.tv_attr_tag);
			tvTag.setText(this.items.get(i).word);
			tvTag.setTag(this.items.get(i).url);
			// The listener is set on the inner TextView, whose tag holds the url that the listener
			// opens.
			tvTag.setOnClickListener(new SingleLineLinerLayout$1(this, i));
			addView(tagView);
		}
	}
	/**
	 * Shared by all click listeners of this layout, so the 500 ms guard spans every tag.
	 */
	long lastClickTime;
	public int getDisplayNumbers() {
		return this.lineCount;
	}


}
