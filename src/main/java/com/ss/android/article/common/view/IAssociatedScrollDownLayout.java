package com.ss.android.article.common.view;

/**
 * A page whose list scrolls together with the ScrollDownLayout it sits in.
 */
public interface IAssociatedScrollDownLayout {
    /** Hands the page's list to the enclosing ScrollDownLayout. */
 * A page whose list scrolls inside a ScrollDownLayout: asked to attach its list to the nearest one
 * above it, so that the layout scrolls down with the list.
 */
public interface IAssociatedScrollDownLayout {
    void associateScrollDownLayout();
}
