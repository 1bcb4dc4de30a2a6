/*
 * The flag is computed once, when the class loads, from the running system's API level (19 or
 * above).
 */
package solid.util;

import android.os.Build;

/**
 * What the device's Android version offers the screens.
 */
public final class Device {

    /** Immersive full screen (the system bars hide until swiped in) came with Android 4.4. */
    public static final boolean supportsImmersive = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    private Device() {
    }
}
