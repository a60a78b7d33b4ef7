/*
 * Keeps a session in three static fields (start time, sequence number, last call time) mirrored in
 * SharedPreferences named "ADFSessionUtil". Storage is used only while the app holds
 * WRITE_EXTERNAL_STORAGE: without it loads return 0 and saves do nothing. refreshSession loads the
 * stored values once, then starts a fresh session when too long has passed.
 */
package ad.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

public class SessionTracker
{
    public static long sessionStart;
    public static long lastCallTime;
    public static long sequenceNumber;
    
    public static boolean hasStoragePermission(final Context context) {
        try {
            // checkPermission returns 0, PERMISSION_GRANTED, when held; any exception is reported
            // and counts as not granted.
            return context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()) == 0;
        }
        catch (Exception ex) {
            ErrorReporter.report(ex);
            return false;
        }
    }
    
    public static void startSession(final Context context) {
        try {
            // A new session has start and last call at the same instant and the sequence reset to
            // 0, all three then saved.
            SessionTracker.lastCallTime = (SessionTracker.sessionStart = Calendar.getInstance().getTimeInMillis());
            SessionTracker.sequenceNumber = 0L;
            saveLong(context, "KEY_SESSION", SessionTracker.sessionStart);
            saveLong(context, "KEY_SEQ_NO", SessionTracker.sequenceNumber);
            saveLong(context, "KEY_LAST_CALL", SessionTracker.lastCallTime);
        }
        catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }
    
    public static synchronized long loadLong(final Context context, final String name) {
        try {
            if (!hasStoragePermission(context)) {
                return 0L;
            }
            return context.getSharedPreferences("ADFSessionUtil", 0).getLong(name, 0L);
        }
        catch (Exception ex) {
            ErrorReporter.report(ex);
            return 0L;
        }
    }
    
    // Loads the stored session on first use and starts a new one after more than 450 seconds without a call.
    public static synchronized void refreshSession(final Context context) {
        try {
            // A zero start means not yet loaded; if nothing is stored it stays 0 and the load
            // repeats on the next call.
            if (SessionTracker.sessionStart == 0L) {
                SessionTracker.sessionStart = loadLong(context, "KEY_SESSION");
                SessionTracker.sequenceNumber = loadLong(context, "KEY_SEQ_NO");
                SessionTracker.lastCallTime = loadLong(context, "KEY_LAST_CALL");
            }
            final long now = Calendar.getInstance().getTimeInMillis();
            final long elapsed = now - SessionTracker.lastCallTime;
            // Kept only in memory here; it is saved only when startSession runs.
            SessionTracker.lastCallTime = now;
            // Example: last call at 1,000,000 ms and now 1,500,000 ms gives 500,000 > 450,000, so
            // a new session starts. With a loaded last call of 0, elapsed is the whole clock value
            // and a session starts.
            if (elapsed > 450000L) {
                startSession(context);
            }
        }
        catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }
    
    public static synchronized void saveLong(final Context context, final String key, final long value) {
        try {
            if (hasStoragePermission(context)) {
                final SharedPreferences.Editor edit = context.getSharedPreferences("ADFSessionUtil", 0).edit();
                edit.putLong(key, value);
                edit.commit();
            }
        }
        catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }
}
