/*
 * Maps each content kind to a fixed int code and back. fromValue returns null for any code outside
 * 1 to 6, so callers must check for null.
 */
package com.ss.android.model;

public enum ItemType {
    IMAGE(1),
    VIDEO(2),
    ESSAY(3),
    ARTICLE(4),
    ACTIVITY(5),
    TOPIC(6),
    ;

    public final int getValue() {
        return nativeInt;
    }

    public static ItemType fromValue(int value) {
        switch (value) {
            case V_IMAGE:
                return IMAGE;
            case V_VIDEO:
                return VIDEO;
            case V_ESSAY:
                return ESSAY;
            case V_ARTICLE:
                return ARTICLE;
            case V_ACTIVITY:
                return ACTIVITY;
            case V_TOPIC:
                return TOPIC;
            default:
                return null;
        }
    }

    final int nativeInt;

    ItemType(int value) {
        nativeInt = value;
    }

    /**
     * These constants repeat the constructor arguments because switch case labels need
     * compile-time constants, so both must stay equal.
     */
    public final static int V_IMAGE = 1;
    public final static int V_VIDEO = 2;
    public final static int V_ESSAY = 3;
    public final static int V_ARTICLE = 4;
    public final static int V_ACTIVITY = 5;
    public final static int V_TOPIC = 6;
}
