/*
 * Uses reflection to walk the target's class and its superclasses, converting each present key by
 * the field's declared type. Lists and nested objects are handled recursively through parseList
 * and parseObject. toJsonArray and toJson run the same field walk the other way, and the text
 * helpers treat text that does not parse as an empty object.
 */
package com.ss.android.common.util.json;

import android.text.TextUtils;

import com.ss.android.image.model.ImageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills objects from the API's JSON by their fields marked with KeyName (the JSON key): strings,
 * numbers, flags, JSON objects, int arrays, images, lists and nested objects. An object that
 * implements JsonSerializable is asked first for each key and may parse it itself; one that implements
 * JsonCacheable then reads the fields no KeyName marks (its counters, times, ad fields) by its parseJson.
 */
public final class JsonArticleParser {

    /**
     * While it is null, every nested object comes from its no-argument constructor.
     */
    private static volatile JsonCreator sGroupCreator;

    private JsonArticleParser() {
    }

    public static void setGroupCreator(JsonCreator creator) {
        sGroupCreator = creator;
    }

    public static void parse(JSONObject json, Object target) {
        if (json == null || target == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                KeyName keyName = field.getAnnotation(KeyName.class);
                // Static and final fields are never written, even when marked.
                if (keyName == null || Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                String key = keyName.value();
                // A missing key leaves the field's current value, so initial values set in the
                // class survive.
                if (!json.has(key)) {
                    continue;
                }
                // When parseField returns true, the object has handled the key and the default
                // conversion is skipped.
                if (target instanceof JsonSerializable && ((JsonSerializable) target).parseField(key, json)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    setField(field, target, json, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after every KeyName field is set, so parseJson sees them filled.
        if (target instanceof JsonCacheable) {
            ((JsonCacheable) target).parseJson(json);
        }
    }

    public static void parseArticle(JSONObject json, Object target) {
        parse(json, target);
    }

    private static void setField(Field field, Object target, JSONObject json, String key) throws Exception {
        Class<?> type = field.getType();
        // A present key of the wrong type gets the opt default: 0 for int and long, false for
        // boolean, NaN for double and float, null for objects.
        if (type == String.class) {
            field.set(target, json.optString(key));
        } else if (type == int.class) {
            field.setInt(target, json.optInt(key));
        } else if (type == long.class) {
            field.setLong(target, json.optLong(key));
        } else if (type == boolean.class) {
            field.setBoolean(target, optBoolean(json, key));
        } else if (type == double.class) {
            field.setDouble(target, json.optDouble(key));
        } else if (type == float.class) {
            field.setFloat(target, (float) json.optDouble(key));
        } else if (type == JSONObject.class) {
            field.set(target, json.optJSONObject(key));
        } else if (type == JSONArray.class) {
            field.set(target, json.optJSONArray(key));
        } else if (type == int[].class) {
            // A value that is not an array leaves the field unchanged, and elements that are not
            // numbers become 0.
            JSONArray array = json.optJSONArray(key);
            if (array != null) {
                int[] values = new int[array.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = array.optInt(i);
                }
                field.set(target, values);
            }
        } else if (type == ImageInfo.class) {
            field.set(target, ImageInfo.fromJson(json.optJSONObject(key), false));
        } else if (List.class.isAssignableFrom(type)) {
            // A raw List or a non-class argument gives Object, so the items stay JSON values.
            Type generic = field.getGenericType();
            Class<?> itemType = Object.class;
            if (generic instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    itemType = (Class<?>) arg;
                }
            }
            field.set(target, parseList(json.optJSONArray(key), itemType));
        } else {
            // Any other type is treated as a nested object; a value that is not a JSON object sets
            // the field to null.
            field.set(target, parseObject(json.optJSONObject(key), type));
        }
    }

    private static boolean optBoolean(JSONObject json, String key) {
        Object value = json.opt(key);
        // 2 gives true and 0 false; values that are not numbers go to optBoolean, which gives
        // false for anything it does not recognise.
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return json.optBoolean(key);
    }

    /**
     * Makes an object of the class (through the group creator when it knows the class, else its
     * no-argument constructor) and fills it; null for null JSON or a class that cannot be made.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseObject(JSONObject json, Class<T> clz) {
        if (json == null || clz == null) {
            return null;
        }
        if (clz == ImageInfo.class) {
            return (T) ImageInfo.fromJson(json, false);
        }
        T obj = null;
        JsonCreator creator = sGroupCreator;
        if (creator != null) {
            // The creator may return null for a class it does not handle, which falls through to
            // the constructor; its objects are still filled below.
            obj = (T) creator.create(clz, json);
        }
        if (obj == null) {
            try {
                Constructor<T> constructor = clz.getDeclaredConstructor();
                constructor.setAccessible(true);
                obj = constructor.newInstance();
            } catch (Exception e) {
                return null;
            }
        }
        parse(json, obj);
        return obj;
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(JSONArray array, Class<T> clz) {
        List<T> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            // JSON nulls are dropped, so the list can be shorter than the array.
            if (item == null || item == JSONObject.NULL) {
                continue;
            }
            if (clz == String.class || clz == Object.class) {
                // For String, 3 becomes "3" and a nested object becomes its JSON text; for Object
                // the raw JSON values are kept.
                list.add((T) (clz == String.class ? String.valueOf(item) : item));
            } else if (item instanceof JSONObject) {
                T obj = parseObject((JSONObject) item, clz);
                if (obj != null) {
                    list.add(obj);
                }
            }
        }
        return list;
    }

    /**
     * The objects' KeyName fields written back as a JSON array.
     */
    public static JSONArray toJsonArray(List<?> list) {
        JSONArray array = new JSONArray();
        if (list == null) {
            return array;
        }
        for (Object item : list) {
            if (item instanceof String || item instanceof Number || item instanceof Boolean) {
                array.put(item);
            } else if (item != null) {
                array.put(toJson(item));
            }
        }
        return array;
    }

    private static JSONObject toJson(Object obj) {
        JSONObject json = new JSONObject();
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                KeyName keyName = field.getAnnotation(KeyName.class);
                // Unlike parse, final fields are written out here.
                if (keyName == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    // Lists and int arrays become JSON arrays, other non-JSON values recurse
                    // through toJson, and null values leave the key out.
                    if (value instanceof List) {
                        value = toJsonArray((List<?>) value);
                    } else if (value instanceof int[]) {
                        JSONArray ints = new JSONArray();
                        for (int v : (int[]) value) {
                            ints.put(v);
                        }
                        value = ints;
                    } else if (value != null && !(value instanceof String || value instanceof Number
                            || value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray)) {
                        value = toJson(value);
                    }
                    if (value != null) {
                        json.put(keyName.value(), value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    public static String toJsonString(JSONObject json) {
        return json != null ? json.toString() : null;
    }

    /**
     * The JSON text with one more field; text that is not JSON starts a new object.
     */
    public static String putJsonField(String jsonText, String key, String value) {
        // Existing keys are kept, and a key of the same name is replaced.
        JSONObject json = parseText(jsonText);
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String optString(String jsonText, String key) {
        return parseText(jsonText).optString(key);
    }

    private static JSONObject parseText(String jsonText) {
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                return new JSONObject(jsonText);
            } catch (JSONException e) {
                // not JSON: treated as empty
            }
        }
        return new JSONObject();
    }
}
