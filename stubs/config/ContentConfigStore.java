package config;

import android.content.ContentResolver;
import android.net.Uri;

/** Stand-in for Google Play services' configuration content loader (not served): where the flags are read from. */
public class ContentConfigStore {

    public static final String[] PROJECTION = {"key", "value"};

    public final ContentResolver contentResolver;
    public final Uri uri;

    public ContentConfigStore(ContentResolver contentResolver, Uri uri) {
        this.contentResolver = contentResolver;
        this.uri = uri;
    }
}
