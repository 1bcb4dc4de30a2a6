/*
 * Carries the per-item state an ActionSession reads when an impression ends: type, id, an optional
 * extra JSON object, a value and a log extra. startTime is the wall-clock start in milliseconds,
 * and 0 means not started. init and reset clear the carried data, so a reused holder never reports
 * the previous item's fields. bindLogInfo builds the extra JSON through putExtra, which leaves out
 * empty values.
 */
package com.ss.android.action.impression;

/**
 * One item of a list whose showing is recorded (an impression): its type and id, and since when
 * it shows while it does. The view holders of the lists extend it.
 */
public class ActionBaseFragment {

    int type;
    String id;
    /**
     * Set by ActionSession.startImpression and cleared to 0 by endImpression and reset; isStarted
     * relies on 0 meaning idle.
     */
    long startTime;

    /**
     * Clears extra, value and logExtra while keeping startTime, so a holder rebound mid-impression
     * still ends its running impression with the new id.
     */
    public final void init(int type, String id) {
        this.type = type;
        this.id = id;
        this.extra = null;
        this.value = null;
        this.logExtra = null;
    }

    public final boolean isStarted() {
        return startTime > 0;
    }

    /** Makes the holder free for another item (a recycled row). */
    public final void reset() {
        this.type = 0;
        this.id = null;
        this.startTime = 0;
        this.extra = null;
        this.value = null;
        this.logExtra = null;
    }

    /** The ad id of the shown item ("" for none) and its ad log extra. */
    public String adIdText;
    public String logExtra;
    /** What the item's impression carries besides its id: its ad id, log extra and named values. */
    org.json.JSONObject extra;

    /** An ad item (type 2) or another one: its id, ad id and log extra. */
    public final void bindLogInfo(int type, String id, String adId, String logExtra) {
        // init runs first because it nulls logExtra and extra; setting them before would lose
        // them.
        init(type, id);
        this.logExtra = logExtra;
        extra = new org.json.JSONObject();
        putExtra("aid", adId);
        putExtra("log_extra", logExtra);
    }

    /** An article (type 1) of the list refer: its group id, ad id, two named values and log extra. */
    public final void bindLogInfo(int type, String refer, String id, String adId, String key1, long value1,
                                  String key2, int value2, String logExtra) {
        // Builds on the four-argument form, so aid and log_extra are written first, then refer and
        // the two named values.
        bindLogInfo(type, id, adId, logExtra);
        putExtra("refer", refer);
        putExtra(key1, value1);
        putExtra(key2, value2);
    }

    private void putExtra(String key, Object value) {
        // A null key, a null value or an empty string is left out; for example an adId of ""
        // leaves no "aid" key, and endImpression then omits "extra" if nothing else was added.
        if (key == null || value == null || "".equals(value)) {
            return;
        }
        // A JSONException from put is swallowed, so binding never fails and the key is just
        // missing.
        try {
            extra.put(key, value);
        } catch (org.json.JSONException ignored) {
        }
    }

    String value;

    /** An item with the value and the ad's log extra its impression carries (a feed cell). */
    public final void init(int type, String id, String value, String logExtra) {
        // Calls the two-argument init first, which nulls value and logExtra, and only then stores
        // the new ones.
        init(type, id);
        this.value = value;
        this.logExtra = logExtra;
    }
}
