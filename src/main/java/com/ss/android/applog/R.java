package com.ss.android.applog;

public final class R {
    public static final class string {
        public static final int app_name = 2131296353;
        public static final int hours_ago = 2131296799;
        public static final int just_now = 2131296840;
        public static final int key_external_derectory_device_parameter = 2131296841;
        public static final int minutes_ago = 2131296912;
    }
}
