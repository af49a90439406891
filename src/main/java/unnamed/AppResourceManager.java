/*
 * Lazily created singleton that holds the icon typeface, loaded once from the app's assets.
 * getInstance is synchronized, so concurrent first calls still load the font only once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

public class AppResourceManager {
    private static AppResourceManager instance;
    private final Typeface iconTypeface;

    private AppResourceManager(Context context) {
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/MaterialIcons.ttf");
    }

    public static synchronized AppResourceManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppResourceManager(context);
        }
        return instance;
    }

    public Typeface getIconTypeface() {
        return iconTypeface;
    }

    public void release() {
        // Only clears the static reference. The next getInstance loads the font again, and views
        // that already hold the old typeface keep it.
        instance = null;
    }
}
