/*
 * Loads an image from a URL or Uri into an ImageView with Picasso, showing the placeholder
 * resource while loading and on failure. The Uri overload converts the Uri to a string and
 * delegates.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class ImageLoaderUtils {
    public static void displayImage(Context context, ImageView imageView, String url, int placeholderId) {
        Picasso.with(context).load(url).placeholder(placeholderId).error(placeholderId).into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView, Uri uri, int placeholderId) {
        displayImage(context, imageView, uri.toString(), placeholderId);
    }
}
