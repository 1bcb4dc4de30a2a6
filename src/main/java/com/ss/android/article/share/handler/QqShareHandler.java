/*
 * Shares content through QqShareHelper, to a QQ friend by default or to Qzone when timelineMode is
 * set, as QzoneShareHandler does. Content is wrapped in QqShareContent to supply the image and app
 * URLs, and the app name is passed as the final argument. When QQ SSO is unsupported a toast is
 * shown and share returns false.
 */
package com.ss.android.article.share.handler;

import android.content.Context;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.account.sso.QqShareHelper;
import com.ss.android.article.share.R;
import com.ss.android.article.share.core.ShareHandler;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.QqShareContent;

/**
 * Share handler.
 */

public class QqShareHandler extends ShareHandler {
    private Context context;
    /**
     * Fixed per instance at construction; subclasses set it in their constructor.
     */
    protected boolean timelineMode = false;

    public QqShareHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean share(BaseShareContent content) {
        boolean result = false;

        // A null context or content returns false without a toast.
        if (context != null && content != null) {
            // SSO 跳腾讯qq分享
            if (!QqShareHelper.isQqSsoSupported(context)) {
                DimensUtils.showIconToast(context, R.drawable.close_popup_textpage, R.string.toast_qq_not_install);
            } else {
                QqShareContent qqShareContent = new QqShareContent(content);
                String appName = context.getString(R.string.app_name);
                String appNameWithId = appName + QqShareHelper.getAppId();
                // The helper's result becomes the return value in both branches.
                if (timelineMode) {
                    // 分享到qq空间
                    result = QqShareHelper.shareToQzone(context,
                            qqShareContent.content.getTargetUrl(),
                            qqShareContent.content.getTitle(),
                            qqShareContent.content.getText(),
                            qqShareContent.imageUrl(),
                            qqShareContent.appUrl(),
                            appName);
                } else {
                    // 分享给qq好友
                    result = QqShareHelper.shareToQq(context,
                            qqShareContent.content.getTargetUrl(),
                            qqShareContent.content.getTitle(),
                            qqShareContent.content.getText(),
                            qqShareContent.imageUrl(),
                            qqShareContent.appUrl(),
                            appName);

                }
            }
        }
        return result;
    }

    @Override
    public final boolean isAvailable() {
        // Rechecks SSO support on every call; nothing is cached.
        return QqShareHelper.isQqSsoSupported(context);
    }
}
