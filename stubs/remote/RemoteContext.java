package remote;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for Google Play services' remote-context lookup (not served): Play services' own context, null without it. */
public class RemoteContext {

    public static Context get(Context context) {
        try {
            return context.createPackageContext("com.google.android.gms", Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
