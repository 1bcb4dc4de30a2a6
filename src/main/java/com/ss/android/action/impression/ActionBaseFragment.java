package com.ss.android.action.impression;

/**
 * One item of a list whose showing is recorded (an impression): its type and id, and since when
 * it shows while it does. The view holders of the lists extend it.
 */
public class ActionBaseFragment {

    int type;
    String id;
    long startTime;

    public final void init(int type, String id) {
        this.type = type;
        this.id = id;
    }

    public final boolean isStarted() {
        return startTime > 0;
    }

    // wenda:
    /** Makes the holder free for another item (a recycled row). */
    public final void reset() {
        this.type = 0;
        this.id = null;
        this.startTime = 0;
    }

    String value;
    String logExtra;

    /** An item with the value and the ad's log extra its impression carries (a feed cell). */
    public final void init(int type, String id, String value, String logExtra) {
        init(type, id);
        this.value = value;
        this.logExtra = logExtra;
    }
}
