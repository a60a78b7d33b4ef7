package billingutil;

import android.os.Bundle;
import android.util.Log;

/** Stand-in for the Play Billing library's logging and bundle helper. */
public class BillingUtils {

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    /** The bundle's response code; 6 (error) when there is none. */
    public static int getResponseCode(Bundle bundle, String tag) {
        if (bundle == null || !(bundle.get("RESPONSE_CODE") instanceof Number)) {
            logWarning(tag, "Unexpected response code");
            return 6;
        }
        return ((Number) bundle.get("RESPONSE_CODE")).intValue();
    }

    public static String getDebugMessage(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
