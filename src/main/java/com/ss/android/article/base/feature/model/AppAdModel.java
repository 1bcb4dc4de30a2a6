package com.ss.android.article.base.feature.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.ad.click.AdModel;
import com.ss.android.common.util.AppUtils;

/**
 * An ad of a detail page's header or ad card (an app's download or a web page, by AdModel's type)
 * with how it is shown: its card style (displayType), its picture and its texts. showable turns
 * false when the page has no card for its style.
 */
public class AppAdModel extends AdModel {
    public int displayType;
    public boolean showable = true;
    public String imageUrl;
    public int imageWidth;
    public int imageHeight;
    public String title;
    public String description;
    public String label;
    public String text;

    /** The advertised app can be opened here: its link or its launcher entry resolves. */
    public boolean isOpenable(Context context) {
        if (context == null) {
            return false;
        }
        if (!TextUtils.isEmpty(this.openUrl)
                && AppUtils.canResolveIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(this.openUrl)))) {
            return true;
        }
        return !TextUtils.isEmpty(this.packageName) && AppUtils.getLaunchIntent(context, this.packageName) != null;
    }
}
