/*
 * Keeps one lazily built loader that, when loadAdapter is called, tries to create a
 * RenderScriptAdapter by reflection from a fixed class name.
 */
package com.bytedance.article.delegate;

import android.text.TextUtils;

import com.bytedance.article.depend.RenderScriptAdapter;
import com.bytedance.article.lazy.LazyHolder;

public final class RenderScriptLoader implements RenderScriptAdapter {
    private static LazyHolder<RenderScriptLoader> instanceHolder = new LazyHolder<RenderScriptLoader>() {
        @Override
        protected final RenderScriptLoader create() {
            return new RenderScriptLoader();
        }
    };
    private RenderScriptAdapter adapter;

    public static RenderScriptLoader getInstance() {
        return instanceHolder.get();
    }

    /**
     * Runs only while no adapter is held, so a success is kept and a failure is retried on the
     * next call. Class.newInstance needs an accessible no-arg constructor. Any Throwable, such as
     * a missing class, is caught and leaves adapter null, and so does an instance of another type.
     */
    public final void loadAdapter() {
        if (this.adapter == null && !TextUtils.isEmpty("com.ss.android.dex.party.renderscript.RendScriptDependAdapter")) {
            try {
                Object instance = Class.forName("com.ss.android.dex.party.renderscript.RendScriptDependAdapter").newInstance();
                if (instance instanceof RenderScriptAdapter) {
                    this.adapter = (RenderScriptAdapter) instance;
                }
            } catch (Throwable e) {
                new StringBuilder("load RenderScriptDependManager exception: ").append(e);
            }
        }
    }
}
