/*
 * Category search screen: createFragment supplies a CategorySearchFragment, and init, after the
 * base setup, logs an all_category enter event when extraJson is non-empty.
 */
package com.ss.android.article.base.feature.category.activity;

import android.support.v4.app.Fragment;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.pgc.PgcSearchActivity;
import com.ss.android.common.event.EventLogger;

import org.json.JSONObject;

public class CategorySearchActivity extends PgcSearchActivity {
    @Override
    public final Fragment createFragment() {
        return new CategorySearchFragment();
    }

    @Override
    public void init() {
        super.init();
        if (!AppHelpers.isEmpty(extraJson)) {
            JSONObject jSONObject = null;
            try {
                jSONObject = new JSONObject(this.extraJson);
            } catch (Exception e) {
            }
            // Invalid extraJson is ignored, and the event is still logged with a null object.
            EventLogger.onEvent(this, "all_category", "enter", 0L, 0L, jSONObject);
        }
    }
}
