/*
 * Keeps typed settings in an in-memory cache backed by SharedPreferences. Each IProperty supplies
 * its key, type, default value and whether it persists. Getters check the declared type and read
 * the cache; on a miss they load from preferences, or use the default for non-persistent
 * properties, and cache the result. Setters write the cache first and then, for persistent
 * properties, apply the change to preferences.
 */
package lorriren.model.util;

import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;

import com.ss.android.common.util.CommonHelpers;

public class PropertyStore {
    /**
     * Keyed by IProperty.key(), so two properties that share a key share one slot. Once a value is
     * cached it is not reread from preferences, so writes made to them elsewhere are not seen.
     */
    private ArrayMap<String, Object> cachePropertyMap = new ArrayMap();
    private SharedPreferences pref;

    public interface IProperty {
        /**
         * Must be the boxed type matching type(), e.g. an Integer for PropertyType.Integer,
         * because the getters cast it; for object properties it is the stored string form.
         */
        Object defValue();

        String key();

        boolean supportPersist();

        PropertyType type();
    }

    /**
     * Converts object properties to and from the single string kept in preferences; readFromString
     * may receive null when nothing is stored and the default is null.
     */
    public interface Stringer<T> {
        T readFromString(String str);

        String writeToString(T t);
    }

    public enum PropertyType {
        Boolean,
        Integer,
        Long,
        String,
        Templates
    }

    public PropertyStore(SharedPreferences preference) {
        this.pref = preference;
    }

    public boolean getBooleanProperty(IProperty p) {
        CommonHelpers.checkArgument(p.type() == PropertyType.Boolean);
        Boolean obj = (Boolean) this.cachePropertyMap.get(p.key());
        if (obj == null) {
            if (p.supportPersist()) {
                // The default is used only when the key is absent from preferences.
                obj = Boolean.valueOf(this.pref.getBoolean(p.key(), ((Boolean) p.defValue()).booleanValue()));
            } else {
                obj = (Boolean) p.defValue();
            }
            this.cachePropertyMap.put(p.key(), obj);
        }
        return obj.booleanValue();
    }

    public void setBooleanProperty(IProperty p, boolean b) {
        CommonHelpers.checkArgument(p.type() == PropertyType.Boolean);
        this.cachePropertyMap.put(p.key(), Boolean.valueOf(b));
        if (p.supportPersist()) {
            // apply() updates the preferences in memory at once and writes to disk in the
            // background, so the setter does not block.
            this.pref.edit().putBoolean(p.key(), b).apply();
        }
    }

    public int getIntProperty(IProperty p) {
        CommonHelpers.checkArgument(p.type() == PropertyType.Integer);
        Integer obj = (Integer) this.cachePropertyMap.get(p.key());
        if (obj == null) {
            if (p.supportPersist()) {
                obj = Integer.valueOf(this.pref.getInt(p.key(), ((Integer) p.defValue()).intValue()));
            } else {
                obj = (Integer) p.defValue();
            }
            this.cachePropertyMap.put(p.key(), obj);
        }
        return obj.intValue();
    }

    public void setIntProperty(IProperty p, int i) {
        CommonHelpers.checkArgument(p.type() == PropertyType.Integer);
        this.cachePropertyMap.put(p.key(), Integer.valueOf(i));
        if (p.supportPersist()) {
            this.pref.edit().putInt(p.key(), i).apply();
        }
    }

    public long getLongProperty(IProperty p) {
        CommonHelpers.checkArgument(p.type() == PropertyType.Long);
        Long obj = (Long) this.cachePropertyMap.get(p.key());
        if (obj == null) {
            if (p.supportPersist()) {
                obj = Long.valueOf(this.pref.getLong(p.key(), ((Long) p.defValue()).longValue()));
            } else {
                obj = (Long) p.defValue();
            }
            this.cachePropertyMap.put(p.key(), obj);
        }
        return obj.longValue();
    }

    public void setLongProperty(IProperty p, long l) {
        CommonHelpers.checkArgument(p.type() == PropertyType.Long);
        this.cachePropertyMap.put(p.key(), Long.valueOf(l));
        if (p.supportPersist()) {
            this.pref.edit().putLong(p.key(), l).apply();
        }
    }

    public String getStringProperty(IProperty p) {
        CommonHelpers.checkArgument(p.type() == PropertyType.String);
        String obj = (String) this.cachePropertyMap.get(p.key());
        // A null value is cached but still reads as a miss, so with a null default the lookup
        // repeats on every call.
        if (obj == null) {
            if (p.supportPersist()) {
                obj = this.pref.getString(p.key(), (String) p.defValue());
            } else {
                obj = (String) p.defValue();
            }
            this.cachePropertyMap.put(p.key(), obj);
        }
        return obj;
    }

    public void setStringProperty(IProperty p, String s) {
        CommonHelpers.checkArgument(p.type() == PropertyType.String);
        this.cachePropertyMap.put(p.key(), s);
        if (p.supportPersist()) {
            this.pref.edit().putString(p.key(), s).apply();
        }
    }

    public <T> T getObjectProperty(IProperty p, Stringer<T> stringer) {
        Object t = this.cachePropertyMap.get(p.key());
        if (t == null) {
            if (p.supportPersist()) {
                // The default passes through the stringer, so it must be a string in stored form;
                // no type() check is made here.
                t = stringer.readFromString(this.pref.getString(p.key(), (String) p.defValue()));
            } else {
                t = stringer.readFromString((String) p.defValue());
            }
            this.cachePropertyMap.put(p.key(), t);
        }
        return (T) t;
    }

    public <T> void setObjectProperty(IProperty p, T t, Stringer<T> stringer) {
        // The same object is cached, so mutating it later changes what getObjectProperty returns,
        // without persisting the change.
        this.cachePropertyMap.put(p.key(), t);
        if (p.supportPersist()) {
            this.pref.edit().putString(p.key(), stringer.writeToString(t)).apply();
        }
    }
}
