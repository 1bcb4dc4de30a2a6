/*
 * Row that offers the next answer: it inflates its child layout into itself on construction,
 * exposes the next-answer text, answer-count text and divider as public fields for callers to
 * fill, and sets a fixed background color.
 */
package com.ss.android.wenda.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.ugc.R;

/**
 * 下一个回答的入口
 */
public class NextAnswerView extends RelativeLayout {
    public TextView nextAnswerText;
    public TextView answerNumText;
    public View dividerLine;

    public NextAnswerView(Context context) {
        super(context);
        initView();
    }

    public NextAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NextAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NextAnswerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor calls this after super, so the three child references are looked up by id
     * once the layout is attached to this view; findViewById leaves a field null if the layout
     * lacks that id.
     */
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.next_answer_layout, this);
        nextAnswerText = (TextView) findViewById(R.id.next_answer_tv);
        answerNumText = (TextView) findViewById(R.id.answer_num_tv);
        dividerLine = findViewById(R.id.divider_line);
        setBackgroundColor(getResources().getColor(R.color.ssxinmian4));
    }
}
