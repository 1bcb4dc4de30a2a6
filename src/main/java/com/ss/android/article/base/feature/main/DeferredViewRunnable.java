/*
 * Runnable that updates the camera fragment of the activity reached through its HostTaskRunnable,
 * skipping the update when that activity's view is no longer valid or the fragment is null.
 */
package com.ss.android.article.base.feature.main;

final class DeferredViewRunnable implements Runnable {
  private final HostTaskRunnable owner;

  @Override
  public final void run() {
    HostTaskRunnable owner = this.owner;
    if (owner.owner.activity.isViewValid() && owner.owner.activity.cameraFragment != null) {
      owner.owner.activity.cameraFragment.update();
    }
  }

  private DeferredViewRunnable(HostTaskRunnable owner) {
    this.owner = owner;
  }

  public static Runnable create(HostTaskRunnable host) {
    return new DeferredViewRunnable(host);
  }
}
