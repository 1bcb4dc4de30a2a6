/*
 * A hook through which a class supplies the instance to parse a JSON object into, given the target
 * class and that JSON.
 */
package com.ss.android.common.util.json;

import org.json.JSONObject;

/**
 * Makes the object a JSON object is parsed into, for the classes that need their identity from the
 * JSON itself; null leaves the parser to make the object.
 */
public interface JsonCreator {
    Object create(Class<?> clz, JSONObject json);
}
