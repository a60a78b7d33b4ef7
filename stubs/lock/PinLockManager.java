package lock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stand-in for the PIN-lock library's lock manager (the library is not served). It keeps a salted
 * hash of the PIN in the app's preferences, checks entered PINs against it, and opens the PIN
 * screen when the app comes back after the timeout.
 */
public class PinLockManager {

    public static PinLockManager instance;

    /** Null until {@link #enableAppLock} runs. */
    public AppLock appLock;

    public static PinLockManager getInstance() {
        if (instance == null) instance = new PinLockManager();
        return instance;
    }

    public void enableAppLock(Application application, Class<? extends Activity> pinActivity) {
        if (appLock == null) appLock = new AppLock(application, pinActivity);
    }

    public static class AppLock implements Application.ActivityLifecycleCallbacks {
        /** Values of the "type" extra of the PIN screen. */
        public static final int ENABLE_PINLOCK = 0;
        public static final int DISABLE_PINLOCK = 1;
        public static final int CHANGE_PIN = 2;
        public static final int UNLOCK_PIN = 4;

        public final Class<? extends Activity> pinActivity;
        public final SharedPreferences preferences;
        /** While true every screen of the app sends the user to the PIN screen. */
        public boolean locked;
        /** SystemClock.elapsedRealtime() when a screen of the app was last left. */
        public long lastActive;

        public AppLock(Application application, Class<? extends Activity> pinActivity) {
            this.pinActivity = pinActivity;
            preferences = application.getSharedPreferences("PinLock", Context.MODE_PRIVATE);
            // a new start of the app asks for the PIN
            locked = isPinSet();
            application.registerActivityLifecycleCallbacks(this);
        }

        public boolean isPinSet() {
            return preferences.contains("pin_hash");
        }

        /** Stores a new PIN, or removes it when null. */
        public void setPin(String pin) {
            if (pin == null) {
                preferences.edit().remove("pin_hash").remove("pin_salt").apply();
                return;
            }
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
            preferences.edit().putString("pin_salt", saltText).putString("pin_hash", hash(saltText, pin)).apply();
        }

        public boolean checkPin(String pin) {
            String salt = preferences.getString("pin_salt", null);
            return isPinSet() && salt != null && hash(salt, pin).equals(preferences.getString("pin_hash", null));
        }

        public void setTimeout(int millis) {
            preferences.edit().putLong("timeout", millis).apply();
        }

        public long getTimeout() {
            return preferences.getLong("timeout", 10000L);
        }

        public void unlocked() {
            locked = false;
            lastActive = SystemClock.elapsedRealtime();
        }

        public static String hash(String salt, String pin) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + pin).getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(digest, Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (pinActivity.isInstance(activity) || !isPinSet()) return;
            if (locked || SystemClock.elapsedRealtime() - lastActive > getTimeout()) {
                locked = true;
                activity.startActivity(new Intent(activity, pinActivity).putExtra("type", UNLOCK_PIN));
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (!pinActivity.isInstance(activity) && !locked) lastActive = SystemClock.elapsedRealtime();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
