/*
 * Process-wide store of named Bean objects, kept in four BeanRegistry instances, one per
 * BeanScope. Registration must run on the main thread, and the scope picks the registry. Lookups
 * search Device, App, Session, then Guest and return the first match, so a name in an earlier
 * scope hides the same name in a later one. Every public instance method synchronizes on the
 * single shared instance.
 */
package lorriren.presentation;

import android.support.annotation.UiThread;

import com.ss.android.common.util.CommonHelpers;

import solid.bean.Bean;
import solid.bean.BeanRegistry;

public final class BeanManager {

  private static final BeanManager instance = new BeanManager();

  /**
   * Text added to the end of getBean's error message; it starts empty.
   */
  private String removedBacktrace = "";

  /**
   * Registries
   */
  private BeanRegistry deviceRegistry = new BeanRegistry();
  private BeanRegistry appRegistry = new BeanRegistry();
  private BeanRegistry sessionRegistry = new BeanRegistry();
  private BeanRegistry guestRegistry = new BeanRegistry();

  public static BeanManager getInstance() {
    return instance;
  }

  /**
   * CommonHelpers.assertMainThread() runs before registration; the scope picks which registry holds the bean.
   */
  @UiThread public synchronized void registerBean(BeanScope scope, String name,
      Bean bean) {
    CommonHelpers.assertMainThread();

    switch (scope) {

      case Device:
        deviceRegistry.addBean(name, bean);
        break;
      case App:
        appRegistry.addBean(name, bean);
        break;
      case Session:
        sessionRegistry.addBean(name, bean);
        break;
      case Guest:
        guestRegistry.addBean(name, bean);
        break;
      default:
        // Reached only by a scope constant that has no case above; a null scope throws
        // NullPointerException at the switch itself.
        throw new IllegalArgumentException("Unknown scope for bean: " + scope + ", " + name);
    }
  }

  public synchronized <T extends Bean> T getBean(String name) {
    Bean bean = findBean(name);

    if (bean != null) {
      // Unchecked cast: a wrong T fails with ClassCastException at the caller's assignment, not
      // here.
      return (T) bean;
    }

    // The message gives the thread name and the sizes of the app, session and guest registries,
    // but not the device registry.
    throw new IllegalStateException("bean "
        + name
        + " not exist"
        + "\nthread name = "
        + Thread.currentThread().getName()
        + "\nappBeanRegistry size: "
        + appRegistry.beanCount()
        + "\nsessionBeanRegistry size: "
        + sessionRegistry.beanCount()
        + "\nguestBeanRegistry size: "
        + guestRegistry.beanCount()
        + "\nremove bean backtrace: "
        + removedBacktrace);
  }

  /**
   * Unlike getBean, returns null when no registry holds the name.
   */
  public synchronized <T extends Bean> T findBean(String name) {
    Bean bean = null;
    if (deviceRegistry.containsBean(name)) {
      bean = deviceRegistry.getBean(name);
    } else if (appRegistry.containsBean(name)) {
      bean = appRegistry.getBean(name);
    } else if (sessionRegistry.containsBean(name)) {
      bean = sessionRegistry.getBean(name);
    } else if (guestRegistry.containsBean(name)) {
      bean = guestRegistry.getBean(name);
    }
    return (T) bean;
  }

  private BeanManager() {
  }

  public enum BeanScope {
    Device,
    App,
    Session,
    Guest,
  }
}
