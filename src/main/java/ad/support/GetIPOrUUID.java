/*
 * Sets up, once per process, two static values: a random id kept in shared preferences so it
 * survives restarts, and the device's IPv4 address read from its network interfaces.
 */
package ad.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/** The device's identity for the ad SDK, made once: its IP address and an id kept across starts. */
public class GetIPOrUUID {

    public static String ip;
    public static String uuid;

    public static synchronized void init(Context context) {
        // A set uuid means init already ran; synchronized, so two first calls cannot both make an
        // id.
        if (uuid != null) return;
        SharedPreferences preferences = context.getSharedPreferences("ADFSessionUtil", Context.MODE_PRIVATE);
        uuid = preferences.getString("KEY_UUID", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("KEY_UUID", uuid).apply();
        }
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    // Only 4-byte non-loopback addresses count, and each later match replaces the
                    // earlier one; ip stays null when none is found or listing fails.
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) ip = address.getHostAddress();
                }
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
