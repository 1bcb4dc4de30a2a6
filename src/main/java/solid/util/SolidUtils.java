/*
 * A holder that cannot be instantiated; init() may be called any number of times with no effect.
 */
package solid.util;

/**
 * Start-up of the solid helpers, called by the Application before it builds its beans. No file
 * tells what it prepares, so init() does nothing.
 */
public final class SolidUtils {
    private SolidUtils() {
    }

    public static void init() {
    }
}
