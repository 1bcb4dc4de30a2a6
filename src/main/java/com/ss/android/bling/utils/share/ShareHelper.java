/*
 * Launches share intents for an image file. shareToTarget maps a ShareTarget type code to one of
 * five prebuilt explicit ACTION_SEND_MULTIPLE intents, attaches the file as a one-item
 * EXTRA_STREAM list and starts it. shareFile puts one stream Uri on a caller-supplied intent, such
 * as one from createSendIntent. The component intents are static and shared, so each shareToTarget
 * call overwrites the stream left by the previous one.
 */
package com.ss.android.bling.utils.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import com.ss.android.common.util.MiscHelpers;

import java.io.File;
import java.util.ArrayList;

public final class ShareHelper {

    private static Intent wechatImageIntent = createComponentIntent("com.tencent.mm",
            "com.tencent.mm.ui.tools.ShareImgUI");

    private static Intent wechatTimelineIntent = createComponentIntent("com.tencent.mm",
            "com.tencent.mm.ui.tools.ShareToTimeLineUI");

    private static Intent qqIntent = createComponentIntent("com.tencent.mobileqq",
            "com.tencent.mobileqq.activity.JumpActivity");

    private static Intent weiboIntent = createComponentIntent("com.sina.weibo",
            "com.sina.weibo.composerinde.ComposerDispatchActivity");

    private static Intent qzoneIntent = createComponentIntent("com.qzone",
            "com.qzonex.module.operation.ui.QZonePublishMoodActivity");

    /**
     * 处理各种分享
     */
    public static void shareToTarget(Activity activity, ShareTarget shareTarget, File picFile) {
        // A missing file ends the call silently, with no toast and no intent.
        if (!picFile.exists()) {
            return;
        }
        Intent shareIntent = null;
        // Type codes 0 to 4 each pick an intent; any other code leaves shareIntent null and leads
        // to the toast below.
        switch (shareTarget.type) {
            case 0:
                shareIntent = wechatImageIntent;
                break;
            case 1:
                shareIntent = wechatTimelineIntent;
                break;
            case 2:
                shareIntent = qqIntent;
                break;
            case 3:
                shareIntent = qzoneIntent;
                break;
            case 4:
                shareIntent = weiboIntent;
                break;
        }


        if (shareIntent == null) {
            Toast.makeText(activity, "该分享尚未实现！", Toast.LENGTH_LONG).show();
        } else {
            // Wrapping the single Uri in an array lets MiscHelpers.toUriList turn it into the list
            // extra that ACTION_SEND_MULTIPLE expects.
            Uri[] pic = new Uri[] { Uri.fromFile(picFile) };
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<? extends Parcelable>)MiscHelpers.toUriList(pic));
            try {
                // A target app that is not installed makes startActivity throw; any Throwable is
                // caught here and shown as a toast.
                activity.startActivity(shareIntent);
            } catch (Throwable tr) {
                Toast.makeText(activity, "尚未安装微信，请先安装微信！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * There is no existence check or catch here, so launch failures reach the caller.
     */
    public static void shareFile(Activity activity, Intent intent, String filePath) {
        File file = new File(filePath);
        Uri uri = Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(intent);
    }

    public static Intent createSendIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        return shareIntent;
    }

    private static Intent createComponentIntent(String packageName, String componentName) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.setComponent(new ComponentName(packageName, componentName));
        return intent;
    }

}
