package com.ss.android.account.avatar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.ImageModel;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.MiscHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * Gets a new avatar: a photo taken with the camera app or a picture of the gallery, scaled down
 * and uploaded to the account server's image upload address (AccountManager2.uploadImageUrl).
 * The handler gets message 1023 with the ImageModel of the upload, or 1024 when it failed; the
 * callback is told when the upload starts. The fragment hands its activity results on to
 * onActivityResult.
 */
public class AvatarPicker {
    public static final int REQUEST_TAKE_PHOTO = 1001;
    public static final int REQUEST_PICK_PHOTO = 1002;
    public static final int MSG_UPLOADED = 1023;
    public static final int MSG_UPLOAD_FAILED = 1024;

    /** Told that the chosen picture is being uploaded. */
    public interface Callback {
        void showAvatarLoading();
    }

    public final Context context;
    public final Resources resources;
    private final Fragment fragment;
    private final WeakHandler handler;
    private final Callback callback;
    private final File photoFile;

    public AvatarPicker(Activity activity, Fragment fragment, WeakHandler handler, Callback callback) {
        this.context = activity;
        this.resources = activity.getResources();
        this.fragment = fragment;
        this.handler = handler;
        this.callback = callback;
        this.photoFile = new File(activity.getCacheDir(), "avatar_photo.jpg");
    }

    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // the camera app writes into the cache file by a content URI granted to it
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, REQUEST_TAKE_PHOTO);
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, REQUEST_PICK_PHOTO);
    }

    private void start(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
        }
    }

    /** Takes the picture of a camera or gallery answer (other request codes are not its own). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TAKE_PHOTO) {
            upload(null);
        } else if (requestCode == REQUEST_PICK_PHOTO && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    private void upload(final Uri source) {
        if (callback != null) {
            callback.showAvatarLoading();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageModel model = null;
                try {
                    if (source != null) {
                        copy(source, photoFile);
                    }
                    File upload = new File(context.getCacheDir(), "avatar_upload.jpg");
                    MiscHelpers.writeScaledJpeg(photoFile.getPath(), upload);
                    JSONObject answer = new JSONObject(MiscHelpers.uploadFile(AccountManager2.uploadImageUrl, upload, "UTF-8"));
                    JSONObject image = answer.optJSONObject("data");
                    String uri = image != null ? image.optString("uri") : null;
                    if (CancelableThread.isApiSuccess(answer) && uri != null && uri.length() > 0) {
                        model = new ImageModel(uri, Uri.fromFile(upload));
                    }
                } catch (Exception e) {
                    // reported as a failed upload
                }
                if (model != null) {
                    handler.obtainMessage(MSG_UPLOADED, model).sendToTarget();
                } else {
                    handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                }
            }
        }, "avatar_upload").start();
    }

    private void copy(Uri source, File target) throws Exception {
        InputStream in = context.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new java.io.FileNotFoundException(source.toString());
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
