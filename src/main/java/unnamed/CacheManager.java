/*
 * Process-wide, thread-safe map from request URL to response body. reloadData clears it.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class CacheManager extends ConcurrentHashMap<String, String> {
    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }
}
