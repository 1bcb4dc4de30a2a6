/*
 * Keeps page fragments alive in the FragmentManager instead of recreating them. The pager calls
 * instantiateItem and destroyItem during an update, and both add their attach, add or detach step
 * to the one transaction held in e, which is begun lazily. finishUpdate commits that transaction
 * and clears it, so an update whose steps never reach finishUpdate applies nothing. setPrimaryItem
 * moves the menu visibility and the user-visible hint onto the current page, and instantiateItem
 * keeps every other page hidden.
 */
package com.ss.android.common.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager of fragments that keeps each page's fragment in the fragment manager under its tag
 * (getFragmentTag), attaching it when its page shows and detaching it when the page goes; the
 * changes of one update are made in one transaction (e), committed when the update finishes.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {

    protected final FragmentManager fragmentManager;
    /**
     * The open transaction of the current update, or null between updates.
     */
    protected FragmentTransaction e;
    protected Fragment currentPrimaryItem;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /** The fragment of the page at the position. */
    public abstract Fragment createItem(int position);

    /**
     * Defaults to the position, so a page's tag follows its position; if pages can be reordered,
     * an override must return a stable id or a page would find another page's fragment.
     */
    public long getItemId(int position) {
        return position;
    }

    protected String getFragmentTag(int position) {
        return "android:switcher:" + getItemId(position);
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Begun on first use, so an update that changes nothing also commits nothing.
        if (e == null) {
            e = fragmentManager.beginTransaction();
        }
        String tag = getFragmentTag(position);
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // A fragment found by its tag was detached earlier, so attaching it reuses its state
        // instead of adding a duplicate under the same tag.
        if (fragment != null) {
            e.attach(fragment);
        } else {
            fragment = createItem(position);
            e.add(container.getId(), fragment, tag);
        }
        // Pages other than the primary one start with their menu and visibility hint off;
        // setPrimaryItem turns them on when the page becomes current.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (e == null) {
            e = fragmentManager.beginTransaction();
        }
        // Detaching rather than removing keeps the fragment in the manager under its tag, so
        // instantiateItem can find it again.
        e.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Only a change of primary page flips the flags, so repeated calls for the same page do
        // nothing.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (e != null) {
            // Committing while allowing state loss lets an update that runs after the host saved
            // its state go through instead of throwing; those page changes may then be missing
            // after a restore.
            e.commitAllowingStateLoss();
            e = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Before the fragment has created its view, getView returns null, so no view matches it
        // yet.
        return ((Fragment) object).getView() == view;
    }

    /**
     * The tag the page with the item id is registered under by default (getFragmentTag); pages of
     * this adapter are told apart by their item id alone, so the pager's view id is not part of it.
     */
    protected static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + id;
    }
}
