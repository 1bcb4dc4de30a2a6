package com.ss.android.article.base.feature.main;

final class DeferredViewRunnable implements Runnable {
  private final MainActivity2.HostTaskRunnable owner;

  @Override
  public final void run() {
    // Skips the update when the activity's view is no longer valid or the camera fragment has not
    // been created, since this may run after teardown.
    MainActivity2.HostTaskRunnable owner = this.owner;
    if (owner.outer.activity.isViewValid() && owner.outer.activity.cameraFragment != null) {
      owner.outer.activity.cameraFragment.update();
    }
  }

  private DeferredViewRunnable(MainActivity2.HostTaskRunnable owner) {
    this.owner = owner;
  }

  public static Runnable create(MainActivity2.HostTaskRunnable host) {
    return new DeferredViewRunnable(host);
  }
}
