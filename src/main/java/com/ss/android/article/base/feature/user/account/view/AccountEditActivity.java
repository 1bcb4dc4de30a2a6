/*
 * Hosts one AccountEditFragment as the whole screen: init hides the base title bar and swaps the
 * fragment into the container with an empty argument bundle, and onBackPressed lets that fragment
 * act on the back key before the activity's default handling runs.
 */
package com.ss.android.article.base.feature.user.account.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ss.android.mine.R;
import com.ss.android.newmedia.activity.BaseTitleActivity;

public class AccountEditActivity extends BaseTitleActivity {
    private AccountEditFragment editFragment;

    @Override
    public int getLayout() {
        return R.layout.fragment_activity;
    }

    @Override
    public boolean useSwipeRight() {
        return true;
    }

    @Override
    public void init() {
        super.init();
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.GONE);
        }

        editFragment = new AccountEditFragment();
        Bundle bundle = new Bundle();
        editFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace rather than add, so a repeated init leaves a single fragment under the tag
        // "account_edit_fragment" instead of stacking copies in the container.
        transaction.replace(R.id.fragment_container, editFragment, "account_edit_fragment");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // editFragment is only set in init, so a back press before init falls straight through to
        // the default behaviour.
        if (editFragment != null) {
            // true when the fragment has handled the back press itself
            if (editFragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
