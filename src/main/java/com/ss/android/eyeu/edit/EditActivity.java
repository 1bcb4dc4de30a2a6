/*
 * Hosts one editing fragment, chosen by the media type in the launching intent's extras. It hides
 * the system bars again on every resume, and it sends Back presses and activity results to that
 * fragment instead of using the default handling.
 */
package com.ss.android.eyeu.edit;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BackActivity;

public class EditActivity extends BackActivity {

  private static String editFragmentTag;
  private static String gifFragmentTag;
  private int mediaType;
  static {
    String simpleName = EditActivity.class.getSimpleName();
    editFragmentTag = "EDIT_FRAGMENT_TAG";
    gifFragmentTag = "EIDT_FRAGMENT_GIF_TAG";
  }

  private Fragment currentFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    overridePendingTransition(0, 0);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit);
    Bundle extras = getIntent().getExtras();
    // Precondition: the intent carries extras, or getExtras() returns null and this call throws. A
    // missing key defaults to 2, so any value other than 3 shows EditFragment.
    mediaType = extras.getInt("meida_type_key", 2);
    if (mediaType == 3) {
      currentFragment = new EditGifFragment();
      currentFragment.setArguments(getIntent().getExtras());
      // The full extras bundle is passed on as arguments, and committing with state loss allowed
      // avoids an exception if the activity state was already saved.
      getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, currentFragment, gifFragmentTag).addToBackStack(null).commitAllowingStateLoss();
    }else {
      currentFragment = new EditFragment();
      currentFragment.setArguments(getIntent().getExtras());
      getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, currentFragment, editFragmentTag).addToBackStack(null).commitAllowingStateLoss();
    }
  }

  protected void onResume() {
    super.onResume();
    // On API levels above Honeycomb and below KitKat, the raw flag value 8 is set. From KitKat on,
    // the navigation and status bars are hidden in sticky immersive mode, which is applied again
    // on each resume.
    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
      getWindow().getDecorView().setSystemUiVisibility(8);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
              | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  /**
   * super is never called, so Back does not finish the activity by itself; the fragment decides.
   * In the GIF editor, a focused text field first only loses focus.
   */
  public void onBackPressed() {
    if(currentFragment instanceof  EditFragment){
      ((EditFragment) currentFragment).finishEditing();
    }else if (currentFragment instanceof EditGifFragment) {
      EditGifFragment fragment = (EditGifFragment) currentFragment;
      if (fragment.textAdd.hasFocus()){
        fragment.textAdd.clearFocus();
      }else{
        fragment.handleBack();
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Masking keeps only the low 16 bits of the request code, so 0x10005 is delivered to the
    // fragment as 5. super is not called.
    currentFragment.onActivityResult(requestCode & 0Xffff, resultCode, data);
  }
}
