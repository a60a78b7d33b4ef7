package filepicker;

import android.net.Uri;

import java.io.File;

/**
 * Stand-in for the file-picker library's URI helper (the library is not served): turns the
 * picker's content URI, content://AUTHORITY/root/PATH, back into the file it names.
 */
public class FileUris {

    public static File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        String tag = Uri.decode(path.substring(1, split));
        if (!"root".equalsIgnoreCase(tag)) {
            throw new IllegalArgumentException("Not a picker URI: " + uri);
        }
        return new File("/", Uri.decode(path.substring(split + 1)));
    }
}
