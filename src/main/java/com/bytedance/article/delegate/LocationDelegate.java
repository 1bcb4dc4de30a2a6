/*
 * Forwards the ILocation calls to a delegate that callers assign, through one instance built
 * lazily by LazyHolder on the first getInstance call. While delegate is null, tryLocale does
 * nothing and the getters return null, 0 and false, so callers must read those values as no
 * location data.
 */
package com.bytedance.article.delegate;

import android.content.Context;

import com.bytedance.article.lazy.LazyHolder;
import com.bytedance.common.plugin.interfaces.location.ILocation;

import org.json.JSONObject;

public final class LocationDelegate implements ILocation {
    private static LazyHolder<LocationDelegate> instanceHolder = new LazyHolder<LocationDelegate>() {
        @Override
        protected final LocationDelegate create() {
            return new LocationDelegate();
        }
    };
    public ILocation delegate;

    public static LocationDelegate getInstance() {
        return instanceHolder.get();
    }

    @Override
    public final void tryLocale(Context context, boolean fromNetRequest, boolean autoCall) {
        if (this.delegate != null) {
            this.delegate.tryLocale(context, fromNetRequest, autoCall);
        }
    }

    @Override
    public final JSONObject getLocationData(Context context) {
        return this.delegate != null ? this.delegate.getLocationData(context) : null;
    }

    @Override
    public final long getLocTime(Context context) {
        return this.delegate != null ? this.delegate.getLocTime(context) : 0;
    }

    @Override
    public final boolean isDataNew(Context context, long now) {
        return this.delegate != null ? this.delegate.isDataNew(context, now) : false;
    }
}
