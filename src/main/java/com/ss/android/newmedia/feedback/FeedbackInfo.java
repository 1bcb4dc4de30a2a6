package com.ss.android.newmedia.feedback;

/**
 * 反馈项实体
 */
public final class FeedbackInfo {
    /**
     * 标题
     */
    public String title;
    /**
     * 副标题
     */
    public String subtitle;
    /**
     * 简介
     */
    public String summary;
    /**
     * 内容
     */
    public String body;
}
