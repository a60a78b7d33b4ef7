/*
 * Robolectric tests of the app-open ad shown when the app returns from the background. The ad
 * shows once per return while the app is unpaid, but not right after the app's own document
 * picker, not while paid, and not after a recreation. Each test drives real activities through
 * their lifecycle and reads AppOpenManager's state from the application.
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AppOpenAdTest extends AppTestBase {

    AppOpenManager manager() {
        return ((DebtManagerApplication) app).appOpenManager;
    }

    /** Sends the app to the background and back. */
    static void leaveAndReturn(ActivityController<?> screen) {
        // Pause then stop sends the app to the background, and restart then resume brings it back;
        // each idle lets the queued main-thread work run.
        screen.pause().stop();
        idle();
        screen.restart().resume();
        idle();
    }

    @Test
    public void returningToTheAppShowsTheAdOnceWhileUnpaid() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(manager().isShowingAd);
        leaveAndReturn(main);
        assertTrue(manager().isShowingAd);
        Dialog ad = manager().appOpenAd.dialog;
        assertTrue(ad.isShowing());
        ad.dismiss();
        idle();
        assertFalse(manager().isShowingAd);
        assertNotNull(manager().appOpenAd);
        // Dismissing keeps the loaded ad object but drops its dialog.
        assertNull(manager().appOpenAd.dialog);
    }

    @Test
    public void noAdAfterTheAppsOwnDocumentPicker() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        settings.get().findViewById(R.id.export_db_button).performClick();
        // The first return comes from the export picker and shows nothing; only the second round
        // trip shows the ad.
        leaveAndReturn(settings);
        assertFalse(manager().isShowingAd);
        leaveAndReturn(settings);
        assertTrue(manager().isShowingAd);
    }

    @Test
    public void noAdWhilePaid() {
        setPaid();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        leaveAndReturn(main);
        assertFalse(manager().isShowingAd);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRotationShowsNoAdWhileLeavingStillDoes() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // recreate runs a full destroy and create, as a rotation does, and must not count as a
        // return to the app.
        main.recreate();
        idle();
        assertFalse(manager().isShowingAd);
        leaveAndReturn(main);
        assertTrue(manager().isShowingAd);
    }
}
