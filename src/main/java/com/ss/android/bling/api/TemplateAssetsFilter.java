/*
 * Predicate for filtering templates: it passes a template only when MiscHelpers.isEmpty reports
 * its assets list as not empty, so downloadTemplateAssets never flattens templates without assets.
 */
package com.ss.android.bling.api;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.api.response.NTemplateResponse;

final class TemplateAssetsFilter implements rx.functions.Func1 {

    private static final TemplateAssetsFilter INSTANCE = new TemplateAssetsFilter();

    private TemplateAssetsFilter() {
    }

    public static rx.functions.Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object o) {
        NTemplateResponse.Template template = (NTemplateResponse.Template) o;
        return !MiscHelpers.isEmpty(template.assets);
    }
}
