/*
 * Stores typed app settings in the private "settings" SharedPreferences file through a
 * PropertyStore. Keys come from the Property enum, which gives each one a storage name, a value
 * type, a default and a persist flag. Every getter and setter is synchronized on the model, so
 * calls from several threads reach the store one at a time. Each setter writes through the store
 * first and only then pushes the changed key onto propertyChangedEvent.
 */
package lorriren.model;

import android.content.Context;
import android.content.SharedPreferences;

import lorriren.model.util.PropertyStore;
import lorriren.model.util.PropertyStore.PropertyType;

import rx.subjects.PublishSubject;

import solid.bean.BaseBean;

public final class AppModel extends BaseBean {

  private static final String PREF_NAME = "settings";
  private static final String APP_VERSION = "_app_version_";
  private static final String VERSION = "_version_";

  public final static int TAG_SORT_TYPE_LATEST = 1;
  public final static int TAG_SORT_TYPE_COUNT = 2;

  private SharedPreferences pref;
  private PropertyStore propertyStore;

  private PublishSubject<Void> clusterThresholdChangeEvent = PublishSubject.create();
  private PublishSubject<Property> propertyChangedEvent = PublishSubject.create();

  /**
   * Opens the preferences once and hands that same instance to the PropertyStore, so every read
   * and write through this model uses that one file.
   */
  public AppModel(Context context, int appVersionCode) {
    pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    propertyStore = new PropertyStore(pref);
  }

  /**
   * Reads take the same lock as the setters, so a read cannot land between a setter's store write
   * and its change event.
   */
  public synchronized boolean getBooleanProperty(Property key) {
    return propertyStore.getBooleanProperty(key);
  }

  public synchronized void setBooleanProperty(Property key, boolean value) {
    propertyStore.setBooleanProperty(key, value);
    // The event fires after the store write and carries only the key. A listener must call the
    // matching getter to get the new value.
    propertyChangedEvent.onNext(key);
  }

  public synchronized int getIntProperty(Property key) {
    return propertyStore.getIntProperty(key);
  }

  public synchronized void setIntProperty(Property key, int value) {
    propertyStore.setIntProperty(key, value);
    propertyChangedEvent.onNext(key);
  }

  public synchronized long getLongProperty(Property key) {
    return propertyStore.getLongProperty(key);
  }

  public synchronized void setLongProperty(Property key, long value) {
    propertyStore.setLongProperty(key, value);
    propertyChangedEvent.onNext(key);
  }

  public synchronized String getStringProperty(Property key) {
    return propertyStore.getStringProperty(key);
  }

  public synchronized void setStringProperty(Property key, String value) {
    propertyStore.setStringProperty(key, value);
    propertyChangedEvent.onNext(key);
  }

  /**
   * The Stringer does the conversion between the value and its stored form. Pass a matching
   * Stringer to getCustomProperty to read the value back.
   */
  public synchronized <T> void setCustomProperty(Property key, T value, PropertyStore.Stringer<T> s) {
    propertyStore.setObjectProperty(key, value, s);
    propertyChangedEvent.onNext(key);
  }

  public synchronized <T> T getCustomProperty(Property key, PropertyStore.Stringer<T> s) {
    return propertyStore.getObjectProperty(key, s);
  }

  private synchronized void upgradeAppVersion() {
    SharedPreferences.Editor editor = pref.edit();
    editor.putInt(APP_VERSION, -1);
    editor.apply();
  }

  /* property key, enum, and default value*/
  public enum Property implements PropertyStore.IProperty {
    /**
     * Each constant lists its preference key, the PropertyStore type that says which typed
     * accessor fits it, its default value, and the supportPersist flag passed to the store.
     */
    Channel("channel", PropertyStore.PropertyType.String, "", true),

    // 下一次可以触发的日志上传的时间
    NextJournalSendAvailableTime("next_journal_send_available_time", PropertyType.Long, 0L, true),
    // 最近一次上传日志的时间
    LatestJournalSendTime("latest_journal_send_time", PropertyType.Long, 0L, true),

    // app进入前台的时间
    EnterForegroundTime("app.enter_foreground_time", PropertyType.Long, 0L, false),
    // app从后台进入前台前的时间
    LastAppBgTime("app_last_bg_time", PropertyType.Long, 0L, true),

    // device id
    DeviceId("device_new_id", PropertyType.String, "", true),
    // install id
    InstallId("install_new_id", PropertyType.String, "", true),

    ShareUrl("share_url", PropertyType.String, "", true),

    ShowUpdateDialog("show.update_dialog", PropertyType.Boolean, Boolean.TRUE, false),

    // push
    PushId("client.push_id", PropertyType.String, null, true),
    PushAlertID("client.push_alert_id", PropertyType.String, null, true),
    PushIdLastSyncTime("pushId.last_sync_time", PropertyType.Long, 0L, true),
    PushChannelLastSyncTime("pushChannel.last_sync_time", PropertyType.Long, 0L, true),

    // templates
    Templates("templates", PropertyType.Templates, null, true);

    private final String key;
    private final PropertyStore.PropertyType type;
    private final Object defVal;
    private final boolean supportPersist;

    Property(String key, PropertyStore.PropertyType type, Object defVal, boolean supportPersist) {
      this.key = key;
      this.type = type;
      this.defVal = defVal;
      this.supportPersist = supportPersist;
    }

    @Override
    public String key() {
      return key;
    }

    @Override
    public PropertyType type() {
      return type;
    }

    @Override
    public Object defValue() {
      return defVal;
    }

    @Override
    public boolean supportPersist() {
      return supportPersist;
    }
  }

}
