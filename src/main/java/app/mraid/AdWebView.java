/*
 * Plain WebView subclass offering only a context-only constructor.
 */
package app.mraid;

import android.content.Context;
import android.webkit.WebView;

public class AdWebView extends WebView {
    public AdWebView(Context context) {
        super(context);
    }
}
