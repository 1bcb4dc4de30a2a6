/*
 * Abstract DbHelper base that only passes the context through; its package-private constructor
 * limits subclasses to this package.
 */
package com.ss.android.article.base.feature.app.cache;

import android.content.Context;

import com.ss.android.cache.DbHelper;

public abstract class BaseContextHelper extends DbHelper {

    BaseContextHelper(final Context context) {
        super(context);
    }
}
