package com.ss.android.article.common.view;

/**
 * A page whose list scrolls together with the ScrollDownLayout it sits in.
 */
public interface IAssociatedScrollDownLayout {
    /** Hands the page's list to the enclosing ScrollDownLayout. */
    void associateScrollDownLayout();
}
