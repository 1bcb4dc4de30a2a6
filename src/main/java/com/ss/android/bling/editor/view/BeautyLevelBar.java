/*
 * Builds one equally wide text cell for each entry of BeautyAction.levels, labels it with its
 * index and keeps the chosen index in currentLevel. A tap runs setBeautyLevel for that cell before
 * the listener hears of it, so the listener already sees the new mark and the new
 * getCurrentBeautyLevel value.
 */
package com.ss.android.bling.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.bling.editor.action.BeautyAction;

/**
 * The beauty panel's row of levels: one cell a level (0 is none), the chosen one marked; a tap on
 * a cell chooses its level and tells the listener.
 */
public class BeautyLevelBar extends LinearLayout {

    /**
     * Told the level the user chose.
     */
    public interface LevelChangeListener {
        void onLevelChanged(int level);
    }

    private int currentLevel;
    private LevelChangeListener listener;

    public BeautyLevelBar(Context context) {
        this(context, null);
    }

    public BeautyLevelBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < BeautyAction.levels.length; i++) {
            // Copied into a final local so each click listener keeps its own index, not the loop's
            // last one.
            final int level = i;
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setText(String.valueOf(level));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBeautyLevel(level);
                    if (listener != null) {
                        listener.onLevelChanged(level);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar's width evenly among the cells.
            addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Runs after the cells exist, so cell 0 starts marked.
        setBeautyLevel(0);
    }

    public void setOnBeautyLevelSelectListener(LevelChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentBeautyLevel() {
        return currentLevel;
    }

    /**
     * Marks the level as chosen without telling the listener.
     */
    public void setBeautyLevel(int level) {
        currentLevel = level;
        // A level outside the cell range is still stored in currentLevel but leaves no cell
        // marked, because every cell's selected state and colour are reset here.
        for (int i = 0; i < getChildCount(); i++) {
            TextView cell = (TextView) getChildAt(i);
            cell.setSelected(i == level);
            cell.setTextColor(i == level ? Color.parseColor("#FF6678") : Color.WHITE);
        }
    }
}
