/*
 * Shows the camera fragment full screen and routes hardware keys to it. The back key first closes
 * the rating dialog, then the bottom sheet, then finishes the activity; volume keys capture a
 * frame. The fragment is found by the same tag that onCreate uses.
 */
package com.ss.android.eyeu;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.camera.CameraFragment;

public class MainActivity extends BaseActivity {
    public MainActivity() {
        MainActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No transition animation is played when this activity opens.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // replace swaps any fragment restored after re-creation for a new one, and the state-loss
        // commit lets this go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, new CameraFragment(), "CAMERA_FRAGMENT").commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar flags are set again on every resume while the activity is not finishing; API
        // levels 12 to 18 get a single fixed flag.
        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(8);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Sticky immersive, so the bars hide again after a swipe.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CAMERA_FRAGMENT");
        CameraFragment cameraFragment = null;
        if (fragment != null && (fragment instanceof CameraFragment)) {
            cameraFragment = (CameraFragment) fragment;
        }
        switch (keyCode) {
            // Key code 4 is back; returning true consumes it, so default back handling runs only
            // through onBackPressed when no camera fragment is found.
            case 4:
                if (cameraFragment != null) {
                    if (cameraFragment.ratingDialog == null || !cameraFragment.ratingDialog.isShowing()) {
                        if (cameraFragment.isBottomSheetVisible) {
                            cameraFragment.hideBottomSheet();
                        } else {
                            cameraFragment.getActivity().finish();
                        }
                    } else if (cameraFragment.ratingDialog != null) {
                        cameraFragment.ratingDialog.dismiss();
                    }
                } else {
                    onBackPressed();
                }
                return true;
            case 24:
            case 25:
                // Volume keys
                if (cameraFragment != null) {
                    cameraFragment.captureFrame();
                }
                return true;
            default:
                return false;
        }
    }
}
