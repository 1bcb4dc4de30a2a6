/*
 * Declares an empty final class with no members of its own.
 */
package com.ss.android.article.base.feature.video.overlay;

public final class OverlayStub {
}
