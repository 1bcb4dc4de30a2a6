/*
 * Assigns the device to A/B experiment groups and builds comma-joined group and client-key strings
 * from them, keeping all state in the "app_setting" SharedPreferences. One shared instance,
 * created in the main process, either restores the stored layers and client-key tables when the
 * version passed to setAppVersion equals the host's version code, or re-reads the bundled
 * "ab.json" asset. In that second case parseClientKeys and parseTrafficMap rebuild the in-memory
 * tables, then persistClientKeys and persistTrafficMap write them back for the next start. Each
 * layer keeps a random number from 0 to 999, reused by layer name across reloads;
 * pickExperimentGroup matches it against group regions once matchFilters accepts the layer.
 * getAbGroup and getAbClient compute their strings lazily after ready is set and cache them.
 */
package com.ss.android.abtest;

import android.content.SharedPreferences;
import android.database.DataSetObserver;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.ObserverContainer;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.util.ProcessUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AbTestManager {
    /**
     * Set through setAppVersion and read only by the constructor, so it must be set before the
     * first getInstance call. A value of 0 or below also makes the constructor record the current
     * version code as the first-install version.
     */
    private static int appVersion;

    /**
     * Created once by getInstance under a class-level lock; every later call returns this same
     * object.
     */
    private static AbTestManager instance;
    private AppInfoProvider host;
    /**
     * Maps each preference key named under "filter_keys" to a table from that preference's stored
     * value to a client key. For example {"k":{"a":"grpA"}} with preference k = "a" yields client
     * key "grpA" in getAbClient. "__default_key" entries are written to preferences instead and
     * never appear here.
     */
    public final Map<String, Map<String, String>> clientKeys = new HashMap();
    /**
     * Layers in traffic-map order, each holding a name, the chosen experiment group, its random
     * number and an end timestamp. Filled by loadTrafficMap or parseTrafficMap, and read by
     * getAbGroup and the find methods.
     */
    private final List<TrafficEntry> layers = new ArrayList();
    /**
     * Read from the "ab_version" preference, or empty when absent. It stays null outside the main
     * process.
     */
    public String abVersion;
    /**
     * Cache for getAbGroup; null until the first call made after ready is true.
     */
    private String abGroup;
    /**
     * Cache for getAbClient; while null, the next call after ready rebuilds it from clientKeys and
     * the current preference values.
     */
    public String abClient;
    /**
     * True only after the constructor has loaded data in the main process with non-null
     * preferences. While false, both getters skip building and return their cached fields
     * unchanged.
     */
    public boolean ready;
    public ObserverContainer<DataSetObserver> observers = new ObserverContainer();
    /**
     * Compared against the "first_install_version" filter in matchFilters; -1 until read from
     * preferences or set from the current version code.
     */
    private int firstInstallVersion = -1;

    public static void setAppVersion(int v) {
        appVersion = v;
    }

    /**
     * The host argument is used only by the call that creates the instance; later calls ignore it.
     */
    public static AbTestManager getInstance(AppInfoProvider host) {
        if (instance == null) {
            synchronized (AbTestManager.class) {
                if (instance == null) {
                    instance = new AbTestManager(host);
                }
            }
        }
        return instance;
    }

    private AbTestManager(AppInfoProvider host) {
        this.host = host;
        // In any other process nothing is loaded and ready stays false, so getAbGroup and
        // getAbClient return null.
        if (!ProcessUtils.isMainProcess(this.host.getContext())) {
            this.ready = false;
            return;
        }
        // If the preferences are null, the instance is left unloaded and ready stays false.
        SharedPreferences pre = getPreferences();
        if (pre != null) {
            this.abVersion = pre.getString("ab_version", "");

            this.firstInstallVersion = pre.getInt("ab_first_install_version", -1);
            int lastVersion = appVersion;
            int currentVersion = this.host.getVersionCode();
            // Example: appVersion never set (0) and version code 750 stores 750 as the
            // first-install version; because 0 differs from 750, the asset branch below then runs
            // as well.
            if (lastVersion <= 0) {
                pre.edit().putInt("ab_first_install_version", currentVersion).apply();
                this.firstInstallVersion = currentVersion;
            }
            if (Logger.debug()) {
                StringBuilder append = new StringBuilder("first install version: ").append(firstInstallVersion);
            }
            // Same version: the stored layers and client keys are restored as they are, with no
            // new draw. A missing or unparsable "ab_client_keys" value leaves filtersJson null,
            // and parseClientKeys then only clears the map.
            if (currentVersion == lastVersion) {
                loadTrafficMap();
                JSONObject filtersJson = null;
                try {
                    filtersJson = new JSONObject(getPreferences().getString("ab_client_keys", ""));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                parseClientKeys(filtersJson);

                if (Logger.debug()) {
                    StringBuilder append2 = new StringBuilder("mAbLayer = ").append(this.layers);
                    StringBuilder append3 = new StringBuilder("mAbClientKeys = ").append(this.clientKeys);
                }
            } else {
                if (Logger.debug()) {
                    StringBuilder append4 = new StringBuilder("upgrade from ").append(lastVersion).append(" to ").append(currentVersion);
                }
                AppHelpers.resetAbClient(this);
                // parseTrafficMap first reloads the stored layers, so layers that still appear in
                // the asset keep their earlier random numbers and their users stay in the same
                // region.
                loadFromAssets();
            }
            // Set even when the asset could not be read or parsed, in which case both getters
            // build from whatever the tables hold.
            this.ready = true;

            if (Logger.debug()) {
                StringBuilder append5 = new StringBuilder("AbGroup: ").append(getAbGroup());
                StringBuilder append6 = new StringBuilder("AbClient: ").append(getAbClient());
            }
        }
    }

    /**
     * Joins, with commas, the groups of layers that have a real group (not empty, "__default_key"
     * or "__no_experiment") and whose end timestamp is zero or below or not yet reached. Example:
     * A = "g1", B = "__no_experiment", C = "g2" already expired gives "g1". Expiry is checked only
     * when the cache is built, so a layer that expires later stays in the string until abGroup is
     * set back to null.
     */
    public final String getAbGroup() {
        if (this.ready && this.abGroup == null) {
            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (TrafficEntry entry : this.layers) {
                // A null entry and each excluded case are passed over without adding a separator,
                // so the string never starts with a comma or holds two in a row.
                if (entry != null && !AppHelpers.isEmpty(entry.experiment)
                        && !"__default_key".equals(entry.experiment)
                        && !"__no_experiment".equals(entry.experiment)
                        && (entry.endTimeStamp <= 0 || entry.endTimeStamp >= System.currentTimeMillis())) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sb.append(",");
                    }
                    sb.append(entry.experiment);
                }
            }
            this.abGroup = sb.toString();
        }
        return this.abGroup;
    }

    /**
     * For each client-key preference with a non-empty stored value, looks that value up in its
     * table and adds the resulting key, unless a feed UI, feed UI v2 or launch-time layer carrying
     * that same key as its experiment has an end timestamp that has passed. Order follows HashMap
     * iteration, so the order of keys in the string is not fixed. Example: preference k = "a",
     * table {"a":"grpA"}, and no expired layer named "grpA" adds "grpA".
     */
    public final String getAbClient() {
        String key;
        if (this.ready && this.abClient == null) {
            StringBuilder sb = new StringBuilder();
            SharedPreferences pres = getPreferences();
            boolean isFirst = true;
            // Keys, values and mapped client keys that AppHelpers.isEmpty reports as empty are
            // skipped at each level.
            for (Map.Entry<String, Map<String, String>> entry : this.clientKeys.entrySet()) {
                if (!AppHelpers.isEmpty(entry.getKey())) {
                    String val = pres.getString(entry.getKey(), "");
                    if (!AppHelpers.isEmpty(val)) {
                        Map<String, String> vals = entry.getValue();
                        if (!(vals == null || vals.isEmpty())) {
                            key = vals.get(val);
                            if (!AppHelpers.isEmpty(key)) {
                                // Skip client keys whose experiment layer has already expired
                                TrafficEntry feedUiEntry = findFeedUiLayer(key);
                                if (feedUiEntry == null || feedUiEntry.endTimeStamp <= 0 || feedUiEntry.endTimeStamp >= System.currentTimeMillis()) {
                                    TrafficEntry feedUiEntryV2 = findFeedUiLayerV2(key);
                                    if (feedUiEntryV2 == null || feedUiEntryV2.endTimeStamp <= 0 || feedUiEntryV2.endTimeStamp >= System.currentTimeMillis()) {
                                        TrafficEntry launchTimeEntry = findReduceLaunchTimeLayer(key);
                                        if (launchTimeEntry == null || launchTimeEntry.endTimeStamp <= 0 || launchTimeEntry.endTimeStamp >= System.currentTimeMillis()) {
                                            if (isFirst) {
                                                isFirst = false;
                                            } else {
                                                sb.append(",");
                                            }
                                            sb.append(key);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            this.abClient = sb.toString();
        }
        // Returns null when the instance is not ready and nothing was cached.
        key = this.abClient;
        return key;
    }

    /**
     * Returns the first layer named "lite_feed_ui_layer" or "lite_feed_ui_old_user_layer" whose
     * experiment equals the argument, or null if there is none. The argument is dereferenced, so
     * it must not be null; getAbClient passes only non-empty keys.
     */
    private TrafficEntry findFeedUiLayer(String experimentGroup) {
        Iterator<TrafficEntry> iterator = this.layers.iterator();
        while (iterator.hasNext()) {
            TrafficEntry entry = iterator.next();
            if (entry != null && ("lite_feed_ui_layer".equals(entry.name) || "lite_feed_ui_old_user_layer".equals(entry.name))
                    && experimentGroup.equals(entry.experiment)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Same search as findFeedUiLayer, limited to the two v2 feed UI layer names.
     */
    private TrafficEntry findFeedUiLayerV2(String experimentGroup) {
        Iterator<TrafficEntry> iterator = this.layers.iterator();
        while (iterator.hasNext()) {
            TrafficEntry entry = iterator.next();
            if (entry != null && ("lite_feed_ui_layer_v2".equals(entry.name) || "lite_feed_ui_old_user_layer_v2".equals(entry.name))
                    && experimentGroup.equals(entry.experiment)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Same search for the single "lite_reduce_launch_time_layer" name.
     */
    private TrafficEntry findReduceLaunchTimeLayer(String experimentGroup) {
        Iterator<TrafficEntry> iterator = this.layers.iterator();
        while (iterator.hasNext()) {
            TrafficEntry entry = iterator.next();
            if (entry != null && "lite_reduce_launch_time_layer".equals(entry.name) && experimentGroup.equals(entry.experiment)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns true when a v2 feed UI layer must not enter an experiment because the user already
     * has a home_ui_main type. That is the case when the "homepage_ui_type_old_user" preference
     * holds one of the two home_ui_main values, or when the experiment history shows an earlier v1
     * feed UI layer assigned to one. parseTrafficMap then gives the layer "__no_experiment".
     */
    private boolean isHomeUiMainLayer(String layerName) {
        // The condition is true only for the two v2 feed UI layers, so the checks below do not
        // run for layers unrelated to the feed UI.
        if ("lite_feed_ui_layer_v2".equals(layerName) || "lite_feed_ui_old_user_layer_v2".equals(layerName)) {
            if ("home_ui_main".equals(getPreferences().getString("homepage_ui_type_old_user", null))
                    || "home_ui_main_with_dot".equals(getPreferences().getString("homepage_ui_type_old_user", null))) {
                return true;
            }
            JSONObject jsonObject;
            // Written by persistTrafficMap as an object mapping layer name to the last real group;
            // a missing or unparsable value leaves jsonObject null, and the method returns false.
            String expGroupHistory = getPreferences().getString("ab_experiment_history", "");
            jsonObject = null;
            if (!AppHelpers.isEmpty(expGroupHistory)) {
                try {
                    jsonObject = new JSONObject(expGroupHistory);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (jsonObject != null && (jsonObject.optString("lite_feed_ui_layer", "").equals("home_ui_main")
                    || jsonObject.optString("lite_feed_ui_layer", "").equals("home_ui_main_with_dot")
                    || jsonObject.optString("lite_feed_ui_old_user_layer", "").equals("home_ui_main")
                    || jsonObject.optString("lite_feed_ui_old_user_layer", "").equals("home_ui_main_with_dot"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every read and write in this class goes through this private "app_setting" file; mode 0 is
     * Context.MODE_PRIVATE. The host's context is fetched on each call.
     */
    public final SharedPreferences getPreferences() {
        return this.host.getContext().getSharedPreferences("app_setting", 0);
    }

    /**
     * Reads the "ab.json" asset line by line into sb; the lines are joined without separators,
     * which is harmless for JSON. It then parses the "filter_keys" object and the "traffic_map"
     * array and persists both. A read error is printed, and whatever text was read before it is
     * still parsed.
     */
    private void loadFromAssets() {
        InputStream in = null;
        BufferedReader bd = null;
        StringBuilder sb = new StringBuilder();
        InputStream in2;
        try {
            in2 = this.host.getContext().getAssets().open("ab.json");
            if (in2 == null) {
                if (in2 != null) {
                    try {
                        in2.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            } else {
                in = in2;
                // The reader uses the platform default charset.
                bd = new BufferedReader(new InputStreamReader(in));
                while (true) {
                    String line = bd.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bd != null) {
                    try {
                        bd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Throwable readError) {
            in2 = in;
            try {
                readError.printStackTrace();
            } catch (Throwable th) {
                if (in2 != null) {
                    try {
                        in2.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                if (bd != null) {
                    try {
                        bd.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                throw th;
            }
            if (in2 != null) {
                try {
                    in2.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            if (bd != null) {
                try {
                    bd.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        // When nothing was read, layers and clientKeys keep their current contents and nothing is
        // persisted.
        String rawData = sb.toString();
        if (!AppHelpers.isEmpty(rawData)) {
            try {
                JSONObject json = new JSONObject(rawData);
                // Client keys go first because parseClientKeys writes default preference values
                // through apply, which updates the in-memory preferences at once. matchFilters in
                // parseTrafficMap compares plain filter keys against those same preferences, so it
                // sees the defaults. A failure here, for instance a non-numeric end_timestamp,
                // skips both persist calls.
                parseClientKeys(json.optJSONObject("filter_keys"));
                parseTrafficMap(json.optJSONArray("traffic_map"));
                persistClientKeys();
                persistTrafficMap();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (Logger.debug()) {
            StringBuilder append = new StringBuilder("mAbLayers = ").append(this.layers);
            StringBuilder append2 = new StringBuilder("mAbClientKeys = ").append(this.clientKeys);
        }
    }

    /**
     * Always empties clientKeys first, so null or empty input leaves it empty. A "__default_key"
     * value is written to the preference only when that preference does not exist yet, and all
     * writes go out in one apply. A key whose object holds only a default, or only empty pairs, is
     * not added to the map.
     */
    private void parseClientKeys(JSONObject jsonObject) {
        this.clientKeys.clear();
        if (jsonObject != null && jsonObject.length() > 0) {
            SharedPreferences pres = getPreferences();
            boolean dirty = false;
            SharedPreferences.Editor editor = pres.edit();
            Iterator<String> ite = jsonObject.keys();
            while (ite.hasNext()) {
                String key = ite.next();
                if (!AppHelpers.isEmpty(key)) {
                    JSONObject valJson = jsonObject.optJSONObject(key);
                    if (valJson != null) {
                        Iterator<String> valKeys = valJson.keys();
                        Map<String, String> vals = new HashMap();
                        while (valKeys.hasNext()) {
                            String vKey = valKeys.next();
                            String vValue = valJson.optString(vKey);
                            if (!(AppHelpers.isEmpty(vKey) || AppHelpers.isEmpty(vValue))) {
                                if ("__default_key".equals(vKey)) {
                                    // The default value is only stored when no value exists yet
                                    if (!pres.contains(key)) {
                                        editor.putString(key, vValue);
                                        dirty = true;
                                        if (Logger.debug()) {
                                            StringBuilder append = new StringBuilder("set defalut value: ").append(key).append(" = ").append(vValue);
                                        }
                                    }
                                } else {
                                    vals.put(vKey, vValue);
                                }
                            }
                        }
                        if (!vals.isEmpty()) {
                            this.clientKeys.put(key, vals);
                        }
                    }
                }
            }
            if (dirty) {
                editor.apply();
            }
        }
    }

    /**
     * Writes clientKeys back as JSON under "ab_client_keys" for the constructor's same-version
     * path. Default values are not part of the map, so they are not written here; an empty map is
     * stored as an empty JSON object.
     */
    private void persistClientKeys() {
        JSONObject filterKeysJson = new JSONObject();
        if (!this.clientKeys.isEmpty()) {
            for (Map.Entry<String, Map<String, String>> entry : this.clientKeys.entrySet()) {
                Map<String, String> vals = entry.getValue();
                if (!(vals == null || vals.isEmpty())) {
                    Set<String> keys = vals.keySet();
                    JSONObject valJson = new JSONObject();
                    for (String key : keys) {
                        String value = vals.get(key);
                        if (!(AppHelpers.isEmpty(key) || AppHelpers.isEmpty(value))) {
                            AppHelpers.putOpt(valJson, key, value);
                        }
                    }
                    AppHelpers.putOpt(filterKeysJson, entry.getKey(), valJson);
                }
            }
        }
        String abClientKeys = filterKeysJson.toString();
        getPreferences().edit().putString("ab_client_keys", abClientKeys).apply();
    }

    /**
     * Builds the new layer list from the asset's traffic map, reusing each layer's earlier random
     * number by name. Example: stored layer "L" with 412 and asset layers "L" and "M" give "L" the
     * number 412 again and "M" a fresh nextInt(1000) value. A matched history entry is removed, so
     * if a name appears twice in the array, the second occurrence draws a new number.
     */
    private void parseTrafficMap(JSONArray jsonArray) {
        loadTrafficMap();
        List<TrafficEntry> historyLayers = new ArrayList(this.layers);
        // The old layers survive only in historyLayers, so any layer missing from the new array is
        // dropped from the result.
        this.layers.clear();
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            Random randomNumberGen = new Random();
            for (int i = 0; i < length; i++) {
                JSONObject layerJson = jsonArray.optJSONObject(i);
                if (layerJson != null) {
                    String layerName = layerJson.optString("layer_name");
                    // Array items that are not objects or have no layer_name are skipped and get
                    // no entry.
                    if (!AppHelpers.isEmpty(layerName)) {
                        // Reuse the random number previously drawn for this layer, if any
                        int randomNum = -1;
                        Iterator<TrafficEntry> historyIterator = historyLayers.iterator();
                        while (historyIterator.hasNext()) {
                            TrafficEntry historyLayer = historyIterator.next();
                            if (historyLayer != null && layerName.equals(historyLayer.name)) {
                                randomNum = historyLayer.randomNum;
                                historyIterator.remove();
                                if (Logger.debug()) {
                                    StringBuilder append = new StringBuilder("layerName = ").append(layerName).append(", last randomNum = ").append(randomNum);
                                }
                                break;
                            }
                        }
                        // Also covers a stored value outside 0..999, so every layer's number falls
                        // inside the region range used by pickExperimentGroup.
                        if (randomNum < 0 || randomNum >= 1000) {
                            randomNum = randomNumberGen.nextInt(1000);
                        }
                        // The end timestamp is kept even when the filters fail, so getAbClient can
                        // still test the layer's expiry.
                        long endTimeStamp = parseEndTimestamp(layerJson.optJSONObject("filters"));
                        String experimentGroup = null;
                        if (matchFilters(layerJson.optJSONObject("filters")) && !isHomeUiMainLayer(layerName)) {
                            experimentGroup = pickExperimentGroup(randomNum, layerJson.optJSONArray("experiments"));
                        }
                        // A layer whose filters fail, or that isHomeUiMainLayer excludes, still
                        // gets an entry, marked "__no_experiment", which keeps its random number
                        // for the next reload.
                        if (AppHelpers.isEmpty(experimentGroup)) {
                            experimentGroup = "__no_experiment";
                        }
                        this.layers.add(new TrafficEntry(layerName, experimentGroup, randomNum, endTimeStamp));
                    }
                }
            }
        }
    }

    /**
     * Replaces layers with the entries stored under "ab_traffic_map", using the field names
     * persistTrafficMap writes. Entries without a name or experiment, or with a negative or
     * missing randomNum, are skipped; a missing endTimeStamp becomes -1. A missing or unparsable
     * value leaves the list empty.
     */
    private void loadTrafficMap() {
        this.layers.clear();
        String trafficMapContent = getPreferences().getString("ab_traffic_map", "");
        JSONArray jsonArray = null;
        try {
            if (!AppHelpers.isEmpty(trafficMapContent)) {
                jsonArray = new JSONArray(trafficMapContent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    TrafficEntry layer = null;
                    if (json != null) {
                        String name = json.optString("name");
                        String experiment = json.optString("experiment");
                        int randomNum = json.optInt("randomNum", -1);
                        long endTimeStamp = json.optLong("endTimeStamp", -1);
                        if (!(AppHelpers.isEmpty(name) || AppHelpers.isEmpty(experiment) || randomNum < 0)) {
                            layer = new TrafficEntry(name, experiment, randomNum, endTimeStamp);
                        }
                    }
                    if (layer != null) {
                        this.layers.add(layer);
                    }
                }
            }
        }
    }

    /**
     * Returns the "end_timestamp" filter as a long, or -1 when it is absent or empty. A
     * non-numeric value throws NumberFormatException to the caller.
     */
    private static long parseEndTimestamp(JSONObject filters) {
        if (filters != null) {
            Iterator<String> iterator = filters.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = filters.optString(key);
                if (!(AppHelpers.isEmpty(key) || AppHelpers.isEmpty(value))) {
                    if ("end_timestamp".equals(key)) {
                        return Long.valueOf(value).longValue();
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns true only if every recognised filter passes; filters with an empty key or value, and
     * version or channel values that cannot be read, are skipped rather than failed. Null filters
     * match. Other keys must equal the stored preference string exactly, with a missing preference
     * compared as "".
     */
    private boolean matchFilters(JSONObject filters) {
        if (filters != null) {
            Iterator<String> iterator = filters.keys();
            SharedPreferences preferences = getPreferences();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = filters.optString(key);
                if (!(AppHelpers.isEmpty(key) || AppHelpers.isEmpty(value))) {
                    boolean result;
                    if ("first_install_version".equals(key)) {
                        int start = Integer.MIN_VALUE;
                        int end = Integer.MAX_VALUE;
                        // Dots are removed before parsing, so ">=7.5.0" becomes start = 750, while
                        // ">750" becomes start = 751 and "<750" becomes end = 749. An unparsable
                        // number falls back to the open bound, so that side is left effectively
                        // unlimited.
                        if (value.startsWith(">=")) {
                            start = parseIntOrDefault(value.substring(2).replaceAll("\\.", ""), Integer.MIN_VALUE);
                        } else if (value.startsWith("<=")) {
                            end = parseIntOrDefault(value.substring(2).replaceAll("\\.", ""), Integer.MAX_VALUE);
                        } else if (value.startsWith(">")) {
                            start = parseIntOrDefault(value.substring(1).replaceAll("\\.", ""), Integer.MIN_VALUE) + 1;
                        } else if (value.startsWith("<")) {
                            end = parseIntOrDefault(value.substring(1).replaceAll("\\.", ""), Integer.MAX_VALUE) - 1;
                        } else {
                            // A value with no comparison prefix is ignored, and the filter counts
                            // as passed.
                            continue;
                        }
                        if (start <= this.firstInstallVersion && this.firstInstallVersion <= end) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } else if ("channel".equals(key)) {
                        // The channel is taken from the host's getEnvironment; when it is empty,
                        // the channel filter is skipped.
                        String channel = this.host.getEnvironment();
                        if (AppHelpers.isEmpty(channel)) {
                            continue;
                        } else {
                            // A leading "!" inverts the channel list
                            boolean mismatch = value.startsWith("!");
                            if (mismatch) {
                                if (value.length() <= 1) {
                                    continue;
                                }
                                value = value.substring(1);
                            }
                            // Example: environment "b" with value "a, b" passes, because each
                            // listed name is trimmed; with "!a, b" the same environment fails,
                            // since a match sets result to !mismatch.
                            String[] channels = value.split(",");
                            if (channels == null || channels.length <= 0) {
                                continue;
                            } else {
                                result = mismatch;
                                for (String ch : channels) {
                                    if (!AppHelpers.isEmpty(ch) && channel.equals(ch.trim())) {
                                        result = !mismatch;
                                        break;
                                    }
                                }
                            }
                        }
                    } else if ("end_timestamp".equals(key)) {
                        long endTimeStamp = Long.valueOf(value).longValue();
                        // Zero or below means no end; otherwise the filter fails once the current
                        // time is past the timestamp.
                        result = endTimeStamp <= 0 || endTimeStamp >= System.currentTimeMillis();
                    } else {
                        result = value.equals(preferences.getString(key, ""));
                    }
                    if (!result) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the first group whose inclusive [min_region, max_region] contains randomNum; groups
     * with a missing, negative or inverted range, or no name, are skipped. Example: 412 with A
     * 0..499 and B 500..999 picks A. With no match it returns "__no_experiment", so the result is
     * never empty.
     */
    private String pickExperimentGroup(int randomNum, JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            int size = jsonArray.length();
            SharedPreferences preferences = getPreferences();
            boolean dirty = false;
            SharedPreferences.Editor editor = preferences.edit();
            for (int i = 0; i < size; i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    String groupName = json.optString("group_name");
                    int minRegion = json.optInt("min_region", -1);
                    int maxRegion = json.optInt("max_region", -1);
                    if (!(AppHelpers.isEmpty(groupName) || minRegion < 0 || maxRegion < 0 || minRegion > maxRegion)) {
                        if (randomNum >= minRegion && randomNum <= maxRegion) {
                            JSONObject results = json.optJSONObject("results");
                            if (results == null || results.length() <= 0) {
                                return groupName;
                            }
                            // Store the group's results without overwriting existing values
                            Iterator<String> iterator = results.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = results.optString(key);
                                // getAll() sees stored values of any type, so a key already held
                                // as a non-string value is also left unchanged.
                                if (!(AppHelpers.isEmpty(key) || AppHelpers.isEmpty(value) || preferences.getAll().get(key) != null)) {
                                    editor.putString(key, value);
                                    dirty = true;
                                    if (Logger.debug()) {
                                        StringBuilder append = new StringBuilder("save experiment result: ").append(key).append(" = ").append(value);
                                    }
                                }
                            }
                            if (dirty) {
                                editor.apply();
                            }
                            return groupName;
                        }
                    }
                }
            }
            if (dirty) {
                editor.apply();
            }
        }
        return "__no_experiment";
    }

    /**
     * Stores the current layers under "ab_traffic_map" for loadTrafficMap. It also merges each
     * real group into "ab_experiment_history", keyed by layer name, for isHomeUiMainLayer. History
     * entries for layers no longer present are kept, and a newer group replaces the older one
     * under the same name. Both values are written in a single apply.
     */
    private void persistTrafficMap() {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        String expGroupHistoryStr = preferences.getString("ab_experiment_history", "");
        JSONObject expGroupHistory = null;
        if (!AppHelpers.isEmpty(expGroupHistoryStr)) {
            try {
                expGroupHistory = new JSONObject(expGroupHistoryStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (expGroupHistory == null) {
            expGroupHistory = new JSONObject();
        }
        JSONArray layersJson = new JSONArray();
        if (!this.layers.isEmpty()) {
            for (TrafficEntry layer : this.layers) {
                JSONObject layerJson = new JSONObject();
                AppHelpers.putOpt(layerJson, "name", layer.name);
                AppHelpers.putOpt(layerJson, "experiment", layer.experiment);
                AppHelpers.putOpt(layerJson, "randomNum", Integer.valueOf(layer.randomNum));
                AppHelpers.putOpt(layerJson, "endTimeStamp", Long.valueOf(layer.endTimeStamp));
                if (layerJson.length() <= 0) {
                    return;
                }
                layersJson.put(layerJson);
                if (!"__no_experiment".equals(layer.experiment)) {
                    AppHelpers.putOpt(expGroupHistory, layer.name, layer.experiment);
                }
            }
        }
        editor.putString("ab_traffic_map", layersJson.toString());
        editor.putString("ab_experiment_history", expGroupHistory.toString());
        editor.apply();
    }

    /**
     * Returns defaultValue for null, empty or non-integer text; for example "75a" or a value past
     * the int range gives the default.
     */
    private static int parseIntOrDefault(String value, int defaultValue) {
        try {
            if (!(value == null || value.length() == 0)) {
                defaultValue = Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * The settings screen's test of the clear-cache row's wording ("clean" rather than "clear");
     * no file names the test group that turns it on, so it stays off.
     */
    public boolean useCleanText;
}
