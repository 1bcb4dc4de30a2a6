package com.bytedance.common.plugin.interfaces.pushmanager.setting;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MatrixCursor.RowBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PushMultiProcessSharedProvider extends ContentProvider {
  private static final String SP_CONFIG_NAME = "push_multi_process_config";
  /**
   * Code the matcher returns for every two-segment path; any other path makes insert, delete and
   * query throw IllegalArgumentException.
   */
  private static final int MATCH_DATA = 0x10000;
  /**
   * KEY and TYPE form the fixed path key/type that Editor uses for insert and delete; those
   * methods only need the path to match, so the segment text carries no meaning for them.
   */
  private static final String KEY = "key";
  public static final String INT_TYPE = "integer";
  public static final String LONG_TYPE = "long";
  public static final String BOOLEAN_TYPE = "boolean";
  public static final String STRING_TYPE = "string";
  public static final String FLOAT_TYPE = "float";
  /**
   * When the second path segment equals this, query returns every stored entry instead of a single
   * key.
   */
  public static final String ALL_TYPE = "all";
  /**
   * Column names for the all-entries cursor; single-key queries instead use the key itself as the
   * only column name.
   */
  private static final String KEY_COLUMN = "key_column";
  private static final String VALUE_COLUMN = "value_column";
  private static final String TYPE_COLUMN = "type_column";
  private static final String TYPE = "type";

  /**
   * Matcher, base URI and authority are set together by init; a null matcher in onCreate means
   * init has not yet run in this process.
   */
  private static UriMatcher sMatcher = null;
  public static Uri sBaseUri = null;
  public static String sShareAuthority;

  private SharedPreferences mSharedPreferences;

  /**
   * Per-process reader handed out by getMultiprocessShared.
   */
  private static MultiProcessShared sInstance;

  /**
   * Copy of every key and value in the preferences file, filled by loadValues at startup and kept
   * in step by insert and delete. Single-key queries read only from here, and a concurrent map is
   * used because provider calls can arrive on several binder threads at once.
   */
  private Map<String, Object> mContentValues = new ConcurrentHashMap<>();

  private void notifyContentChanged(Uri uri) {
    getContext().getContentResolver().notifyChange(uri, null);
  }

  private synchronized SharedPreferences getMultiProcessSharedPreferences() {
    if (null == mSharedPreferences) {
      // MODE_MULTI_PROCESS exists from Honeycomb on and makes the file be reloaded when another
      // process has changed it; older releases fall back to MODE_PRIVATE.
      int mode = Context.MODE_PRIVATE;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        mode = Context.MODE_MULTI_PROCESS;
      }
      mSharedPreferences =
          getContext().getApplicationContext().getSharedPreferences(SP_CONFIG_NAME, mode);
    }
    return mSharedPreferences;
  }

  /**
   * Collects typed values in a ContentValues and ships them in one insert call; nothing reaches
   * the store before apply or commit.
   */
  public static class Editor {
    Context mContext;

    private ContentValues mValues = new ContentValues();

    private Editor(Context context) {
      mContext = context.getApplicationContext();
    }

    /**
     * Sends all gathered values to the fixed key/type URI. Any exception is swallowed, so the
     * caller gets no sign of failure, and the values are not cleared, so a second apply sends them
     * again.
     */
    public synchronized void apply() {
      try {
        if (mContext != null) {
          ContentResolver contentResolver = mContext.getContentResolver();
          if (contentResolver != null) {
            contentResolver.insert(PushMultiProcessSharedProvider.getContentUri(mContext, KEY, TYPE),
                mValues);
          }
        }
      } catch (Throwable exp) {
      }
    }

    /**
     * Same as apply; there is no separate write path.
     */
    public synchronized void commit() {
      apply();
    }

    public Editor putString(String key, String value) {
      mValues.put(key, value);
      return this;
    }

    public Editor putLong(String key, long value) {
      mValues.put(key, value);
      return this;
    }

    public Editor putBoolean(String key, boolean value) {
      mValues.put(key, value);
      return this;
    }

    public Editor putInt(String key, int value) {
      mValues.put(key, value);
      return this;
    }

    public Editor putFloat(String key, float value) {
      mValues.put(key, value);
      return this;
    }

    /**
     * A null entry tells insert to delete the key from the cache and the file; unlike the put
     * methods this returns nothing, so it cannot be chained.
     */
    public void remove(String key) {
      mValues.putNull(key);
    }

    /**
     * Acts at once, without apply, and wipes every key in the shared store, not only the ones
     * gathered in this editor.
     */
    public void clear() {
      try {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver != null) {
          contentResolver.delete(PushMultiProcessSharedProvider.getContentUri(mContext, KEY, TYPE),
              null, null);
        }
      } catch (Throwable exp) {
      }
    }
  }

  /**
   * Read side for clients: each getter queries the provider for one key and falls back to the
   * given default when the key is absent, the cursor is empty or anything throws.
   */
  public static class MultiProcessShared {
    private Context mContext;

    private MultiProcessShared(Context context) {
      mContext = context.getApplicationContext();
    }

    public Editor edit() {
      return new Editor(mContext);
    }

    public String getString(String key, String defaultValue) {
      try {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver != null) {
          final Cursor c =
              contentResolver.query(PushMultiProcessSharedProvider.getContentUri(mContext, key, STRING_TYPE),
                  null, null, null, null);
          return getStringValue(c, defaultValue);
        }
      } catch (Throwable exp) {
      }
      return defaultValue;
    }

    public long getLong(String key, long defaultValue) {
      try {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver != null) {
          final Cursor c =
              contentResolver.query(PushMultiProcessSharedProvider.getContentUri(mContext, key, LONG_TYPE),
                  null, null, null, null);
          return getLongValue(c, defaultValue);
        }
      } catch (Throwable exp) {
      }
      return defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
      try {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver != null) {
          final Cursor c =
              contentResolver.query(PushMultiProcessSharedProvider.getContentUri(mContext, key, FLOAT_TYPE),
                  null, null, null, null);
          return getFloatValue(c, defaultValue);
        }
      } catch (Throwable exp) {
      }
      return defaultValue;
    }

    /**
     * Booleans come back from the provider as 1 or 0, and getBooleanValue turns them into true
     * only for a value above zero.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
      try {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver != null) {
          final Cursor c =
              contentResolver.query(PushMultiProcessSharedProvider.getContentUri(mContext, key, BOOLEAN_TYPE),
                  null, null, null, null);
          return getBooleanValue(c, defaultValue);
        }
      } catch (Throwable exp) {
      }
      return defaultValue;
    }

    public int getInt(String key, int defaultValue) {
      try {
        ContentResolver contentResolver = mContext.getContentResolver();
        if (contentResolver != null) {
          final Cursor c =
              contentResolver.query(PushMultiProcessSharedProvider.getContentUri(mContext, key, INT_TYPE),
                  null, null, null, null);
          return getIntValue(c, defaultValue);
        }
      } catch (Throwable exp) {
      }
      return defaultValue;
    }
  }

  @Override
  public boolean onCreate() {
    try {
      // Runs init and loads the cache only once per process; if the authority lookup throws, the
      // provider reports failure by returning false.
      if (null == sMatcher) {
        init(getContext());
        loadValues();
      }
    } catch (Exception exp) {
      exp.printStackTrace();
      return false;
    }
    try {
      // Starts a service in this package by action each time the provider is created; a failure
      // here is only printed and does not stop the provider.
      Intent serviceIntent = new Intent();
      serviceIntent.setAction("com.ss.android.message");
      serviceIntent.setPackage(getContext().getPackageName());
      getContext().startService(serviceIntent);
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return true;
  }

  @Override
  public String getType(Uri uri) {
    // Every URI gets the same item MIME type, built from the authority.
    return "vnd.android.cursor.item/vnd." + sShareAuthority + ".item";
  }

  /**
   * Applies each ContentValues entry: a null value removes the key, a value equal to the cached
   * one is skipped, and any other value updates the cache, is queued in one preferences editor and
   * sends a change notice on its key/type URI. A matched URI always gets null back.
   */
  @Override
  @SuppressLint("NewApi")
  public Uri insert(Uri uri, ContentValues values) {
    switch (sMatcher.match(uri)) {
      case MATCH_DATA:
        try {
          SharedPreferences.Editor editor = null;
          Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator();

          while (iterator.hasNext()) {
            boolean isNeedInsert = false;
            Map.Entry<String, Object> entry = iterator.next();
            final Object newValue = entry.getValue();
            final String key = entry.getKey();
            if (Logger.debug()) {
              StringBuilder log = new StringBuilder();
              log.append("MultiProcessShareProvider insert key = ");
              log.append(key);
              log.append(" value = ");
              if (newValue != null) {
                log.append(newValue.toString());
              }
            }
            // A null here comes from Editor.remove through putNull.
            if (newValue == null) {
              mContentValues.remove(key);
              isNeedInsert = true;
            } else {
              final Object currentValue = mContentValues.get(key);
              // equals compares type as well as value, so an Integer 5 replacing a Long 5 counts
              // as a change and is rewritten.
              if (currentValue == null || !currentValue.equals(newValue)) {
                mContentValues.put(key, newValue);
                isNeedInsert = true;
              }
            }
            if (isNeedInsert) {
              if (Logger.debug()) {
                StringBuilder log = new StringBuilder();
                log.append("MultiProcessShareProvider reallly insert key = ");
                log.append(key);
                log.append(" value = ");
                if (newValue != null) {
                  log.append(newValue.toString());
                }
              }
              // The editor is opened only for the first changed key, so a batch with no changes
              // never touches the file.
              if (null == editor) {
                editor = getMultiProcessSharedPreferences().edit();
              }

              // A removal sends no change notice, unlike the typed branches below.
              if (newValue == null) {
                editor.remove(key);
              } else if (newValue instanceof String) {
                editor.putString(key, (String) newValue);
                notifyContentChanged(PushMultiProcessSharedProvider.getContentUri(this.getContext(), key, STRING_TYPE));
              } else if (newValue instanceof Boolean) {
                editor.putBoolean(key, (Boolean) newValue);
                notifyContentChanged(PushMultiProcessSharedProvider.getContentUri(this.getContext(), key, BOOLEAN_TYPE));
              } else if (newValue instanceof Long) {
                editor.putLong(key, (Long) newValue);
                notifyContentChanged(PushMultiProcessSharedProvider.getContentUri(this.getContext(), key, LONG_TYPE));
              } else if (newValue instanceof Integer) {
                editor.putInt(key, (Integer) newValue);
                notifyContentChanged(PushMultiProcessSharedProvider.getContentUri(this.getContext(), key, INT_TYPE));
              } else if (newValue instanceof Float) {
                editor.putFloat(key, (Float) newValue);
                notifyContentChanged(PushMultiProcessSharedProvider.getContentUri(this.getContext(), key, FLOAT_TYPE));
              } else {
                // This exception is caught by the surrounding catch, so insert returns null
                // instead of passing it on.
                throw new IllegalArgumentException("Unsupported type " + uri);
              }
            }
          }
          if (editor != null) {
            // apply, which writes in the background, is used after Froyo; older releases use
            // commit.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
              editor.apply();
            } else {
              editor.commit();
            }
          }
        } catch (Exception e) {
        }
        return null;
      default:
        break;
    }

    throw new IllegalArgumentException("Unsupported uri " + uri);
  }

  /**
   * Clears the whole file and the cache for any matched path and sends one notice on the key/type
   * URI; returns 0 rather than a count of removed keys.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    switch (sMatcher.match(uri)) {
      case MATCH_DATA:
        try {
          // commit writes to disk before the cache is emptied.
          getMultiProcessSharedPreferences().edit().clear().commit();
          mContentValues.clear();
          notifyContentChanged(getContentUri(getContext(), KEY, TYPE));
        } catch (Exception exp) {
        }

        return 0;

      default:
        break;
    }

    throw new IllegalArgumentException("Unsupported uri " + uri);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    // Writes go through insert only.
    throw new UnsupportedOperationException();
  }

  /**
   * Serves reads: a second path segment of all dumps the whole file, otherwise the first segment
   * names one key answered from the cache.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                      String sortOrder) {
    switch (sMatcher.match(uri)) {
      case MATCH_DATA:
        try {
          Map<String, ?> values = null;
          MatrixCursor c = null;
          List<String> segments = uri.getPathSegments();
          if (ALL_TYPE.equals(segments.get(1))) {
            // The all-entries branch reads the preferences file itself, not the cache, and returns
            // key, value and type name for each row.
            values = getMultiProcessSharedPreferences().getAll();
            c = new MatrixCursor(new String[]{KEY_COLUMN, VALUE_COLUMN, TYPE_COLUMN});
            // a failure while filling rows still returns the rows built so far
            try {
              Set<? extends Map.Entry<String, ?>> valueSet = values.entrySet();
              for (Map.Entry<String, ?> value : valueSet) {
                String key = value.getKey();
                Object valueObject = value.getValue();
                RowBuilder rb = c.newRow();
                String type;
                if (valueObject instanceof String) {
                  type = STRING_TYPE;
                } else if (valueObject instanceof Boolean) {
                  type = BOOLEAN_TYPE;
                  // Booleans become 1 or 0 so cursor readers can fetch them as ints; a value of
                  // any other unlisted type, such as a string set, is labelled string.
                  valueObject = ((Boolean) valueObject) ? 1 : 0;
                } else if (valueObject instanceof Integer) {
                  type = INT_TYPE;
                } else if (valueObject instanceof Long) {
                  type = LONG_TYPE;
                } else if (valueObject instanceof Float) {
                  type = FLOAT_TYPE;
                } else {
                  type = STRING_TYPE;
                }
                rb.add(key);
                rb.add(valueObject);
                rb.add(type);
              }
            } catch (Exception exp) {
            }
            return c;
          } else {
            String key = segments.get(0);
            // A key missing from the cache gives a null cursor, which the getters turn into their
            // default. The type segment is not checked here, so the getter the caller picked
            // decides how the cursor column is read.
            if (!mContentValues.containsKey(key)) {
              return null;
            }
            // One column named after the key, holding one row with the value.
            c = new MatrixCursor(new String[]{key});
            try {
              Object valueObject = mContentValues.get(key);
              RowBuilder builder = c.newRow();
              if (valueObject instanceof Boolean) {
                valueObject = ((Boolean) valueObject) ? 1 : 0;
              }
              if (Logger.debug()) {
                StringBuilder log = new StringBuilder();
                log.append("MultiProcessShareProvider reallly get key = ");
                log.append(key);
                log.append(" value = ");
                log.append(valueObject.toString());
              }
              builder.add(valueObject);
            } catch (Exception exp) {
            }
            return c;
          }
        } catch (Exception exp) {
          return null;
        }
      default:
        break;
    }

    throw new IllegalArgumentException("Unsupported uri " + uri);
  }

  /**
   * Copies every entry of the preferences file into the cache; called from onCreate, so single-key
   * queries are answered from memory from then on.
   */
  private void loadValues() {
    SharedPreferences prefs = getMultiProcessSharedPreferences();
    if (prefs != null) {
      Iterator<? extends Map.Entry<String, ?>> iterator = prefs.getAll().entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, ?> entry = iterator.next();
        String key = entry.getKey();
        Object value = entry.getValue();
        mContentValues.put(key, value);
      }
    }
  }

  /**
   * Reads column 0 of the first row; a null or empty cursor or any exception gives the default,
   * and the cursor is closed in every case.
   */
  private static String getStringValue(Cursor c, String defaultValue) {
    String retVal = defaultValue;
    try {
      if (c != null) {
        if (c.moveToFirst()) {
          retVal = c.getString(0);
        }
      }
    } catch (Throwable e) {
      retVal = defaultValue;
    } finally {
      try {
        if (c != null) {
          c.close();
        }
      } catch (Exception e) {
      }
    }
    return retVal;
  }

  /**
   * Same pattern; a stored 1 gives true and 0 gives false.
   */
  private static boolean getBooleanValue(Cursor c, boolean defaultValue) {
    boolean retVal = defaultValue;
    try {
      if (c != null) {
        if (c.moveToFirst()) {
          retVal = c.getInt(0) > 0;
        }
      }
    } catch (Throwable e) {
      retVal = defaultValue;
    } finally {
      try {
        if (c != null) {
          c.close();
        }
      } catch (Exception e) {
      }
    }
    return retVal;
  }

  private static int getIntValue(Cursor c, int defaultValue) {
    int retVal = defaultValue;
    try {
      if (c != null) {
        if (c.moveToFirst()) {
          retVal = c.getInt(0);
        }
      }
    } catch (Throwable e) {
      retVal = defaultValue;
    } finally {
      try {
        if (c != null) {
          c.close();
        }
      } catch (Exception e) {
      }
    }

    return retVal;
  }

  /**
   * Same pattern, reading column 0 as a long.
   */
  private static long getLongValue(Cursor c, long defaultValue) {
    long retVal = defaultValue;
    try {
      if (c != null) {
        if (c.moveToFirst()) {
          retVal = c.getLong(0);
        }
      }
    } catch (Throwable e) {
      retVal = defaultValue;
    } finally {
      try {
        if (c != null) {
          c.close();
        }
      } catch (Exception e) {
      }
    }

    return retVal;
  }

  private static float getFloatValue(Cursor c, float defaultValue) {
    float retVal = defaultValue;
    try {
      if (c != null) {
        if (c.moveToFirst()) {
          retVal = c.getFloat(0);
        }
      }
    } catch (Throwable e) {
      retVal = defaultValue;
    } finally {
      try {
        if (c != null) {
          c.close();
        }
      } catch (Exception e) {
      }
    }

    return retVal;
  }

  /**
   * Finds this class's authority in the manifest and derives the matcher and base URI from it. It
   * throws IllegalStateException when none is found, which makes onCreate return false and
   * getContentUri return null.
   */
  private static void init(Context context) throws IllegalStateException {
    sShareAuthority = getProviderAuthority(context, PushMultiProcessSharedProvider.class.getName());
    if (TextUtils.isEmpty(sShareAuthority)) {
      throw new IllegalStateException("Must Set MultiProcessSharedProvider Authority");
    }
    sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    sMatcher.addURI(sShareAuthority, "*/*", MATCH_DATA);

    sBaseUri = Uri.parse("content://" + sShareAuthority);
  }

  /**
   * Scans the providers declared in this app's own package for one whose class name equals the
   * given name. It returns null for a null context, an empty name, no match, or when the lookup
   * throws, for example when the package declares no providers and the array is null.
   */
  public static String getProviderAuthority(Context context, String contentProviderClassName) {
    String contentAuthority = null;
    if (context != null && !AppHelpers.isEmpty(contentProviderClassName)) {
      try {
        PackageInfo packageInfo =
            context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS);
        ProviderInfo[] providers = packageInfo.providers;
        for (ProviderInfo provider : providers) {
          if (contentProviderClassName.equals(provider.name)) {
            contentAuthority = provider.authority;
            break;
          }
        }
      } catch (Exception e) {
      }
    }
    return contentAuthority;
  }

  public static final synchronized Uri getContentUri(Context context, String key, String type) {
    if (null == sBaseUri) {
      try {
        init(context);
      } catch (Exception exp) {
        exp.printStackTrace();
        return null;
      }
    }

    return sBaseUri.buildUpon().appendPath(key).appendPath(type).build();
  }

  /**
   * Returns a new editor on each call, like MultiProcessShared.edit.
   */
  public static Editor edit(Context context) {
    return new Editor(context);
  }

  /**
   * Creates the reader once per process from the first caller's application context; context
   * arguments passed later are ignored.
   */
  public static synchronized MultiProcessShared getMultiprocessShared(Context context) {
    if (sInstance == null) {
      sInstance = new MultiProcessShared(context);
    }
    return sInstance;
  }
}
