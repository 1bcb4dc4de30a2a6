package com.ss.android.article.base.app;

import com.ss.android.newmedia.depend.NewMediaDepend;

/**
 * The article app's part of the newmedia screens, registered at the app's start.
 */
public final class NewMediaDependImpl implements NewMediaDepend {
}
