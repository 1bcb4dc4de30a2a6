/*
 * Entry point for images shared from other apps. It accepts only intents whose type starts with
 * image/, taking the uri from EXTRA_STREAM or else from the intent data. It previews the image,
 * resolves it into a MediaInfo asynchronously, passes that to onMediaReady and then finishes. Any
 * failure shows a toast or goes through OutBlingErrorAction, and MainActivity is restarted.
 * Subclasses override onMediaReady to pick where the media goes next.
 */
package com.ss.android.bling.called;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.MainActivity;
import com.ss.android.bling.R;
import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.MediaInfo;

import rx.android.schedulers.AndroidSchedulers;

public class OutBlingActivity extends BaseActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_bling);

        imageView = (ImageView) findViewById(R.id.image);

        Intent intent = getIntent();
        String type = intent.getType();

        // A null type or any other type takes the else branch, which shows a toast and restarts
        // MainActivity.
        if (type != null && type.startsWith("image/")) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) {
                // no stream extra, fall back to the intent data
                uri = intent.getData();
            }

            imageView.setImageURI(uri);

            // The catch only covers failures thrown while setting up the load; errors that happen
            // during the asynchronous load go to OutBlingErrorAction.
            try {
                AppHelpers.loadMediaAsync(this, AppHelpers.sharedMedia((Context) this, uri))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(info -> {
                            onMediaReady(info);
                            // Finishing after onMediaReady leaves the newly started screen in
                            // place of this one.
                            finish();
                        }, new OutBlingErrorAction(this));

            } catch (Exception e) {
                Toast.makeText(this, "图片解析失败", Toast.LENGTH_LONG).show();
                MainActivity.restart(this);
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, "我是不知道你是怎么进入，但是你不能在进入了～", Toast.LENGTH_LONG).show();
            MainActivity.restart(this);
        }

    }

    protected void onMediaReady(MediaInfo info) {
        // show bling activity now
        BlingActivity.start(this, info, "outside", null);
    }

}
