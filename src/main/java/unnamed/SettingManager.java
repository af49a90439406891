/*
 * Writes boolean flags into the app's private "settings" preferences, where other code reads back
 * keys such as "app_running" and "rated".
 */
package unnamed;

import android.content.Context;

public class SettingManager {
    private static void putBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background, so callers on the main thread don't wait for
        // it.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static void setAppRunning(Context context, boolean running) {
        putBoolean(context, "app_running", running);
    }

    public static void setRateApp(Context context, boolean rated) {
        putBoolean(context, "rated", rated);
    }
}
