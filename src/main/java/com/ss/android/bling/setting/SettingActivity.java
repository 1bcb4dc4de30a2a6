/*
 * Settings screen wiring four rows: back closes with a transition, update runs a remote check off
 * the main thread and then shows either an update prompt or a toast, clear-cache asks for
 * confirmation and deletes the cache directory on the io scheduler, and about opens
 * AboutUsActivity. The cache size label is filled on creation and again after each delete. A badge
 * on the update label is shown only when the launching intent set the new-version flag, and is
 * hidden as soon as a check starts.
 */
package com.ss.android.bling.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.R;
import com.ss.android.bling.about.AboutUsActivity;
import com.ss.android.bling.beans.update.UpdateFetcher;
import com.ss.android.bling.beans.update.UpdatePrompt;
import com.ss.android.bling.beans.update.UpdateStore;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.ui.widget.BadgeView;

import lorriren.model.api.response.UpdateResponse;
import lorriren.model.data.AppUpdateInfo;
import lorriren.presentation.BeanManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;
import solid.util.FileUtils2;

public class SettingActivity extends BaseActivity {
    private TextView backButton;
    private View updateButton;
    private TextView clearCacheButton;
    private TextView cacheAmountText;
    private TextView aboutUsButton;
    TextView updateText;
    /**
     * Taken from the launch intent and overwritten by each update check; only the badge setup at
     * the end of onCreate reads it.
     */
    boolean hasNewVersion;
    /**
     * Fetched from BeanManager under "update_model" in onCreate, before any click can run, and
     * handed to UpdateFetcher on each check.
     */
    UpdateStore updateModel;

    @Override
    public final boolean isImmersiveEnabled() {
        return false;
    }

    /**
     * The extra key here must match the one read in onCreate exactly, spacing included, or the
     * flag falls back to false.
     */
    public static void start(BaseActivity activity, boolean hasNewVersion) {
        Intent starter = new Intent(activity, SettingActivity.class);
        starter.putExtra("has_new Verison", hasNewVersion);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settting);
        Intent start = getIntent();
        hasNewVersion = start.getBooleanExtra("has_new Verison", false);
        backButton = (TextView) findViewById(R.id.back);
        updateButton = findViewById(R.id.update);
        clearCacheButton = (TextView) findViewById(R.id.clear_cache);
        findViewById(R.id.feed_back);
        aboutUsButton = (TextView) findViewById(R.id.about_us);
        cacheAmountText = (TextView) findViewById(R.id.cache_amount);
        updateText = (TextView) findViewById(R.id.update_text);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finishWithTransition();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Hides the badge kept in updateText's R.id.badge_tag tag as soon as a check
                // starts, whatever its result.
                BadgeView badgeView = (BadgeView) updateText.getTag(R.id.badge_tag);
                badgeView.setVisibility(View.GONE);
                final ProgressDialog dialog = new ProgressDialog(SettingActivity.this);
                dialog.setMessage("正在检查更新...");
                dialog.show();
                // The fetch subscribes on the io scheduler and delivers on the main thread, so the
                // dialog and toast calls in the callback run on the UI thread; the progress dialog
                // is dismissed only there.
                Observable.create(new UpdateFetcher(updateModel))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<UpdateResponse>() {
                            @Override
                            public final void call(UpdateResponse rsp) {
                                dialog.dismiss();
                                // A null response is handled like needUpdate false, so both end in
                                // the up-to-date toast and clear hasNewVersion.
                                if (rsp != null && rsp.needUpdate) {
                                    hasNewVersion = true;
                                    AppUpdateInfo info = new AppUpdateInfo(rsp.title,
                                            rsp.description,
                                            rsp.appLink, 0);
                                    UpdatePrompt prompt = new UpdatePrompt();
                                    prompt.show(SettingActivity.this, info);
                                } else {
                                    hasNewVersion = false;
                                    Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
            }
        });

        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Nothing is deleted unless the positive button is pressed; the negative one only
                // dismisses the dialog.
                new AlertDialog.Builder(SettingActivity.this).setMessage("清空图片缓存？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // The delete is deferred until subscription, so it runs on the io
                                // scheduler chosen by subscribeOn.
                                Observable.defer(new Func0<Observable<Boolean>>() {
                                            @Override
                                            public final Observable<Boolean> call() {
                                                // deleteFile's boolean result is wrapped in a
                                                // one-item observable so the subscriber can report
                                                // success or failure.
                                                return ScalarSynchronousObservable.create(
                                                        Boolean.valueOf(FileUtils2.deleteFile(MiscHelpers.getCacheDir().getAbsolutePath(), false)));
                                            }
                                        })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(
                                                new Action1<Boolean>() {
                                                    @Override
                                                    public final void call(Boolean aBoolean) {
                                                        Toast.makeText(SettingActivity.this,
                                                                "删除缓存" + (aBoolean ? "完成" : "失败"),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                        // Runs on the main thread after the delete, so the
                                                        // size label is recomputed against the emptied
                                                        // directory.
                                                        onRefreshRequested();
                                                    }
                                                });
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        aboutUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
            }
        });

        // The cache size is computed here on the main thread while the screen is being created.
        this.onRefreshRequested();
        updateModel = (UpdateStore) BeanManager.getInstance().getBean("update_model");

        // The badge is built once per onCreate and attached to updateText, then shown or hidden
        // from the intent flag alone.
        BadgeView badgeView = new BadgeView(this);
        badgeView.setBadgeSize(18, 10);
        badgeView.setToView(updateText);
        if (hasNewVersion) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the size label when the cache directory path is empty; otherwise shows the directory's
     * total size formatted by FileUtils2.
     */
    final void onRefreshRequested() {
        if (TextUtils.isEmpty(MiscHelpers.getCacheDir().getAbsolutePath())) {
            cacheAmountText.setVisibility(View.GONE);
        } else {
            cacheAmountText.setVisibility(View.VISIBLE);
            cacheAmountText.setText(FileUtils2.formatSize(FileUtils2.getDirSize(MiscHelpers.getCacheDir())));
        }
    }
}
