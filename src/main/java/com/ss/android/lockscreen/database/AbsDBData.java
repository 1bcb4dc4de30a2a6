package com.ss.android.lockscreen.database;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data to be inserted into the database, must be inherited from this class.
 */
public abstract class AbsDBData {

    /**
     * Fills this object from the JSON stored in a row's json_content column.
     */
    public abstract void fromJson(JSONObject jsonObject) throws JSONException, NullPointerException;

    /**
     * Serializes this object into the JSON stored in the json_content column.
     */
    public abstract JSONObject toJson() throws JSONException;
}
