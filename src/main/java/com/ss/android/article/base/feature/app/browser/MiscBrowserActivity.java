/*
 * Browser activity that reads a launch source and optional JSON extras from its intent, then
 * adjusts the base browser's setup by source: source 1 logs a "buy" enter event, and any source
 * other than -1 hides the right button. On an OK result for request 100 while launched from source
 * 5, it finishes when the returned intent asks for that.
 */
package com.ss.android.article.base.feature.app.browser;

import android.content.Intent;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.activity.browser.WebHelper;

import org.json.JSONObject;

public class MiscBrowserActivity extends BrowserActivity {

    private int fromSource;
    private JSONObject extJson;

    @Override
    protected final WebHelper getWebHelper() {
        return super.getWebHelper();
    }

    @Override
    protected void init() {
        Intent intent = getIntent();

        if (intent != null) {
            // -1 marks a launch without a source; init then leaves the right button alone.
            fromSource = intent.getIntExtra("from", -1);

            String ext = intent.getStringExtra("gd_ext_json");

            if (!AppHelpers.isEmpty(ext)) {
                try {
                    // When parsing fails extJson stays null, so the event below is logged with
                    // null extras.
                    extJson = new JSONObject(ext);
                } catch (Exception e) {
                    // malformed extras are ignored
                }
            }
        }

        // The intent is read before the base init, and the visibility changes are applied after
        // it.
        super.init();
        if (this.fromSource != -1) {
            switch (this.fromSource) {
                default:
                    break;
                case 1:
                    EventLogger.onEvent(this, "buy", "enter", 0, 0, extJson);
                    break;
                case 4:
                    // Returns early but leaves the same state as the shared hide below.
                    DimensUtils.setViewVisibility(this.mRightBtn, View.INVISIBLE);
                    return;
            }
            DimensUtils.setViewVisibility(this.mRightBtn, View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (intent != null && resultCode == RESULT_OK) {
            switch (fromSource) {
                default:
                    break;
                case 5:
                    // A missing result_key_finish extra reads as false and keeps the activity
                    // open.
                    if (requestCode == 100) {
                        boolean shouldFinish = intent.getBooleanExtra("result_key_finish", false);
                        if (shouldFinish) {
                            finish();
                        }
                    }
                    break;
            }
        }
    }
}
