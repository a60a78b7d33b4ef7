/*
 * Holds, in one process-wide instance, what ad requests tell about the device and the app. The
 * constructor fills the fixed values, and each static load method refreshes one group through the
 * context it is given by writing into instance, so getInstance must have run first. Values that
 * stay unknown keep their defaults: empty strings, and -1 for latitude and longitude.
 */
package app.mraid;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/** What the ad requests tell about the device and the app, read once and refreshed per request. */
public class AdAdapter {

    /** The advertising id and whether the user limits ad tracking. */
    public static class AdvertisingInfo {
        public String id;
        public boolean limitAdTracking;
    }

    /**
     * Set once by getInstance and written by every static load method.
     */
    public static AdAdapter instance;

    public Context context;
    public String networkType = "";
    public int screenWidth;
    public int screenHeight;
    public float density;
    public String userAgent;
    public String osVersion = Build.VERSION.RELEASE;
    public String model = Build.MODEL == null ? "" : Build.MODEL;
    public String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    public long ramSize;
    public long ramFreeSize;
    public String connectionType = "";
    public double latitude = -1;
    public double longitude = -1;
    public String mcc = "";
    public String mnc = "";
    public String androidId;
    public String imei;
    public String macAddress;
    public String bundleId = "";
    public String appName = "";
    public String appVersion = "";

    public AdAdapter(Context context) {
        this.context = context;
        // The system's http.agent property, or "Android" when that property is unset.
        userAgent = System.getProperty("http.agent", "Android");
        bundleId = context.getPackageName();
        try {
            PackageManager packages = context.getPackageManager();
            appName = String.valueOf(packages.getApplicationLabel(context.getApplicationInfo()));
            PackageInfo info = packages.getPackageInfo(bundleId, 0);
            appVersion = info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves in place the app name read just before; only the version
            // falls back to empty.
            appVersion = "";
        }
    }

    /** The one device record; later calls may pass null. */
    public static synchronized AdAdapter getInstance(Context context) {
        // The application context is kept, so the record does not hold on to the activity that
        // first asked.
        if (instance == null) instance = new AdAdapter(context.getApplicationContext());
        return instance;
    }

    public static void loadDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        instance.screenWidth = metrics.widthPixels;
        instance.screenHeight = metrics.heightPixels;
        instance.density = metrics.density;
    }

    public static void loadNetwork(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // "wifi" for a Wi-Fi network, "cell" for any other active network type, and empty when
        // there is no active network.
        instance.connectionType = network == null ? "" : network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cell";
    }

    public static void loadCarrier(Context context) {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        // The operator string is the three-digit MCC followed by the MNC: "310260" gives mcc "310"
        // and mnc "260". Three characters or fewer leave the earlier values.
        if (operator != null && operator.length() > 3) {
            instance.mcc = operator.substring(0, 3);
            instance.mnc = operator.substring(3);
        }
    }

    public static void loadMemory(Context context) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        // Both are in bytes.
        instance.ramSize = memory.totalMem;
        instance.ramFreeSize = memory.availMem;
    }

    /** The last known place, where the app may know it. */
    public static void loadLocation(Context context) {
        // Only the coarse location permission is checked, and only the network provider's last fix
        // is read, so no new fix is requested. Without a fix, the earlier values stay.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return;
        Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location != null) {
            instance.latitude = location.getLatitude();
            instance.longitude = location.getLongitude();
        }
    }

    /** The advertising id comes from Google Play services, which this app does not include: none. */
    public AdvertisingInfo getAdvertisingInfo(Context context) {
        return null;
    }
}
