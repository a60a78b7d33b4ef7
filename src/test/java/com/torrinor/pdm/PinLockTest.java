/*
 * Walks the app's PIN lock through Robolectric: setting, mismatching, unlocking after a timeout,
 * changing and disabling a PIN from the settings screen. The settings screen starts
 * CustomPinActivity with an int "type" extra. In these tests 0 comes with setting, 2 with
 * changing, 1 with disabling and 4 with the unlock screen shown on return. pinScreen() builds a
 * fresh PIN screen from such an intent and types PINs in order, and answer() hands its result back
 * to settings. Time away is simulated by stopping the settings controller and advancing the main
 * looper clock, and the lock state is read from PinLockManager's single instance.
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import lock.PinLockManager;

public class PinLockTest extends AppTestBase {

    /** Runs the PIN screen that the settings screen asked for, entering each PIN in turn. */
    CustomPinActivity pinScreen(Intent intent, String... pins) {
        return enter(Robolectric.buildActivity(CustomPinActivity.class, intent).setup().get(), pins);
    }

    static CustomPinActivity enter(CustomPinActivity screen, String... pins) {
        // The PIN screen's layout is reached through pinField's parent: child 1 is the text field
        // and child 2 is the button that submits it.
        LinearLayout layout = (LinearLayout) screen.pinField.getParent();
        // Each PIN is typed and submitted in turn, so "1234", "1234" first sets a PIN and then
        // confirms it.
        for (String pin : pins) {
            ((EditText) layout.getChildAt(1)).setText(pin);
            ((Button) layout.getChildAt(2)).performClick();
        }
        return screen;
    }

    void answer(ActivityController<SettingsActivity> settings, Intent request, CustomPinActivity screen) {
        // Passes the PIN screen's result code and intent to settings as the result of the request;
        // idle() runs what that posts.
        shadowOf(settings.get()).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    Intent nextPinRequest(Activity activity, int type) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CustomPinActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(type, request.getIntExtra("type", -1));
        // Cleared so that a later getNextStartedActivity returns an unlock screen, not this
        // request.
        shadowOf(activity).clearNextStartedActivities();
        return request;
    }

    @Test
    public void aPinIsSetAskedForAfterTheTimeoutChangedAndDisabled() {
        setPaid();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = settings.get();
        activity.findViewById(R.id.enable_pin_button).performClick();
        Intent set = nextPinRequest(activity, 0);
        // Two different PINs keep the screen open with a message and show no toast.
        CustomPinActivity mismatch = pinScreen(set, "1234", "1235");
        assertFalse(mismatch.isFinishing());
        assertEquals("The PINs do not match, enter a new PIN", mismatch.label.getText().toString());
        assertNull(ShadowToast.getLatestToast());
        // A new screen built from the same intent starts over, and matching PINs finish it.
        CustomPinActivity screen = pinScreen(set, "1234", "1234");
        assertTrue(screen.isFinishing());
        answer(settings, set, screen);
        assertEquals(activity.getString(R.string.settings_change_pin_button), ((Button) activity.findViewById(R.id.enable_pin_button)).getText());
        assertTrue(activity.findViewById(R.id.disable_pin_button).isEnabled());
        // After a PIN is set, settings shows a dialog with the set-PIN message.
        assertEquals(activity.getString(R.string.settings_dialog_set_pin_message),
                ((android.widget.TextView) ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                        .findViewById(android.R.id.message)).getText().toString());

        // leaving the app for longer than the timeout (5 minutes, the default choice) locks it
        settings.pause().stop();
        // Six minutes is past the five-minute default, so resuming starts the unlock screen (type
        // 4).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        settings.start().resume();
        Intent unlock = shadowOf(activity).getNextStartedActivity();
        assertEquals(4, unlock.getIntExtra("type", -1));
        assertFalse(pinScreen(unlock, "1111").isFinishing());
        assertEquals(activity.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the app locked, so another pause and resume asks again.
        settings.pause();
        settings.resume();
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
        // The right PIN, 1234, finishes the unlock screen, and after that a pause and resume asks
        // for nothing.
        assertTrue(pinScreen(unlock, "1234").isFinishing());
        settings.pause();
        settings.resume();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.enable_pin_button).performClick();
        Intent change = nextPinRequest(activity, 2);
        // Changing asks for the old PIN first. With 1111 the screen stays open even though the new
        // PIN was entered twice the same.
        assertFalse(pinScreen(change, "1111", "5678", "5678").isFinishing());
        CustomPinActivity changed = pinScreen(change, "1234", "5678", "5678");
        assertTrue(changed.isFinishing());
        answer(settings, change, changed);
        // The new PIN is now the one PinLockManager accepts.
        assertTrue(PinLockManager.getInstance().appLock.checkPin("5678"));

        activity.findViewById(R.id.disable_pin_button).performClick();
        Intent disable = nextPinRequest(activity, 1);
        // Disabling needs the current PIN, now 5678, so the old 1234 is refused.
        assertFalse(pinScreen(disable, "1234").isFinishing());
        CustomPinActivity disabled = pinScreen(disable, "5678");
        answer(settings, disable, disabled);
        assertEquals(activity.getString(R.string.pin_toast_disabled), ShadowToast.getTextOfLatestToast());
        // Once disabled, no PIN is set and the button is back on its set-PIN label.
        assertFalse(PinLockManager.getInstance().appLock.isPinSet());
        assertEquals(activity.getString(R.string.settings_set_pin_button), ((Button) activity.findViewById(R.id.enable_pin_button)).getText());
    }

    @Test
    public void aPinJustEnteredIsNotAskedAgainWhileLeavingTheAppStillLocksIt() {
        setPaid();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = settings.get();
        ((Spinner) activity.findViewById(R.id.pin_timeout_spinner)).setSelection(1);
        idle();
        activity.findViewById(R.id.enable_pin_button).performClick();
        Intent set = nextPinRequest(activity, 0);
        answer(settings, set, pinScreen(set, "1234", "1234"));
        activity.findViewById(R.id.enable_pin_button).performClick();
        Intent change = nextPinRequest(activity, 2);
        // Settings is stopped while the change screen is in use, as happens when a started
        // activity covers it.
        settings.pause().stop();
        // Only the old PIN is typed now. The new PIN is entered on the same screen after 15
        // seconds pass.
        CustomPinActivity changing = pinScreen(change, "1234");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        answer(settings, change, enter(changing, "5678", "5678"));
        // Coming back after a PIN was just entered asks for nothing, even though 15 seconds passed
        // away from settings.
        settings.start().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());

        settings.pause().stop();
        // Leaving for 15 seconds with no PIN entered in the meantime locks the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        settings.start().resume();
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));
    }
}
