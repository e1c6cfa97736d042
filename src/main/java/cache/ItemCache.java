package cache;

import android.util.LruCache;

/**
 * A cache that keeps at most maxSize items, dropping the least recently used.
 */
public class ItemCache extends LruCache<Object, Object> {
    public ItemCache(int maxSize) {
        super(maxSize);
    }
}
