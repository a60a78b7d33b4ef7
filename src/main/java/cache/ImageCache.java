package cache;

import android.util.LruCache;

/** The downloaded ad images of this process, by URL: bitmaps and decoded GIFs. */
public class ImageCache {

    public static ImageCache instance;

    public final LruCache<String, Object> images = new LruCache<>(32);

    public static synchronized ImageCache getInstance() {
        if (instance == null) instance = new ImageCache();
        return instance;
    }

    public Object get(String url) {
        return url == null ? null : images.get(url);
    }

    public void put(String url, Object image) {
        if (url != null && image != null) images.put(url, image);
    }
}
