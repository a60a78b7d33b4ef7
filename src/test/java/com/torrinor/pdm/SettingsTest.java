/*
 * Checks the settings screen through Robolectric: accepting or cancelling choices, the reminder
 * and version display, the buttons that start other screens, and database export and import. In
 * these tests choices reach the "MySettingsFile" shared preferences only when the accept menu item
 * is pressed, and cancel leaves the keys absent. Export and import go through document intents
 * whose results are fed back with receiveResult, pointing at files in the cache directory. The
 * debts are then read back through db() from AppTestBase.
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import debts.CurrencyList;

public class SettingsTest extends AppTestBase {

    SettingsActivity open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    static AlertDialog latestAlert() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void acceptingANewCurrencyShowsTheMainTotalsInIt() {
        saveDebt("Ann", "10", "USD", true, false);
        saveDebt("Bob", "40", "EUR", true, false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        shadowOf(main.get()).clickMenuItem(R.id.menu_item_settings);
        Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // Main is stopped as it would be under settings, then restarted, given RESULT_OK and
        // resumed, in that order. This way the result arrives before resume refreshes the totals.
        main.pause().stop();
        SettingsActivity settings = open();
        Spinner currencies = settings.findViewById(R.id.currencies_spinner);
        // The index is looked up from the code's position in CurrencyList's codes, so the test
        // does not depend on the list's order.
        currencies.setSelection(Arrays.asList(CurrencyList.getInstance().codes).indexOf("EUR"));
        shadowOf(settings).clickMenuItem(R.id.menu_item_accept_settings);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals("EUR", app.getSharedPreferences("MySettingsFile", 0).getString("currency", null));
        main.restart();
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, null);
        main.resume();
        idle();
        // Only Bob's EUR 40 is in the owed-to-me total, without Ann's USD 10.
        assertEquals("€40.00", ((TextView) main.get().findViewById(R.id.main_totalOwedToMe_textView)).getText().toString());
    }

    @Test
    public void cancelKeepsTheSettings() {
        SettingsActivity settings = open();
        ((Spinner) settings.findViewById(R.id.currencies_spinner)).setSelection(0);
        ((Spinner) settings.findViewById(R.id.settings_reminderSpinner)).setSelection(2);
        shadowOf(settings).clickMenuItem(R.id.menu_item_cancel_settings);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
        // After cancel, neither key exists in the preferences.
        assertFalse(app.getSharedPreferences("MySettingsFile", 0).contains("currency"));
        assertFalse(app.getSharedPreferences("MySettingsFile", 0).contains("reminder"));
    }

    @Test
    public void theReminderIsStoredInMinutesAndTheVersionShown() {
        SettingsActivity settings = open();
        ((Spinner) settings.findViewById(R.id.settings_reminderSpinner)).setSelection(2);
        idle();
        shadowOf(settings).clickMenuItem(R.id.menu_item_accept_settings);
        // Reminder entry 2 is stored as 1440 minutes, one day.
        assertEquals(1440, app.getSharedPreferences("MySettingsFile", 0).getInt("reminder", -1));
        assertEquals("Version 3.14.4-play-free (257)",
                ((TextView) settings.findViewById(R.id.settings_fragment_version_number)).getText().toString());
    }

    @Test
    public void rateShareUpgradeAndPinButtonsStartTheirScreens() {
        SettingsActivity settings = open();
        settings.findViewById(R.id.rate_app_button).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the address in R.string.url with a view intent.
        assertEquals(Uri.parse(settings.getString(R.string.url)), rate.getData());
        settings.findViewById(R.id.share_app_button).performClick();
        // Share is wrapped in a chooser, and the send intent is its EXTRA_INTENT.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        settings.findViewById(R.id.upgrade_button).performClick();
        assertEquals(UpgradeActivity2.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // while unpaid the PIN is behind the upgrade
        settings.findViewById(R.id.enable_pin_button).performClick();
        assertEquals(UpgradeActivity2.class.getName(),
                shadowOf(settings).getNextStartedActivityForResult().intent.getComponent().getClassName());
        setPaid();
        // setPaid() shows only on a newly opened screen, so a second one is built.
        SettingsActivity paid = open();
        // Once paid, the upgrade button is disabled and the PIN button goes straight to the PIN
        // screen in set mode (type 0).
        assertFalse(paid.findViewById(R.id.upgrade_button).isEnabled());
        paid.findViewById(R.id.enable_pin_button).performClick();
        Intent pin = shadowOf(paid).getNextStartedActivityForResult().intent;
        assertEquals(CustomPinActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(0, pin.getIntExtra("type", -1));
    }

    @Test
    public void theDatabaseIsExportedAndImportedBack() throws Exception {
        saveDebt("Ann", "10", "USD", true, false);
        SettingsActivity settings = open();
        settings.findViewById(R.id.export_db_button).performClick();
        // Starting export turns AppOpenManager.canShowAd off before the document picker answers.
        assertFalse(AppOpenManager.canShowAd);
        Intent create = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // The suggested name is "DM-v8--" followed by a date and time down to seconds, then ".db".
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).matches("DM-v8--\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.db"));
        File backup = new File(app.getCacheDir(), "backup.db");
        // Answering the create request with a file Uri makes settings write the copy into that
        // file.
        shadowOf(settings).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        byte[] database = Files.readAllBytes(app.getDatabasePath("debtBase.db").toPath());
        byte[] copy = Files.readAllBytes(backup.toPath());
        // the copy is taken with write-ahead logging off, as its header tells; the pages are the same
        assertEquals(1, copy[18]);
        assertEquals(database.length, copy.length);
        // The comparison starts at offset 100, which skips the 100-byte SQLite file header,
        // including byte 18. Equal lengths and equal bytes after the header mean the same pages.
        assertArrayEquals(Arrays.copyOfRange(database, 100, database.length), Arrays.copyOfRange(copy, 100, copy.length));

        // Bob is added after the backup so the import can be seen to replace the data: two debts
        // before it, one after.
        saveDebt("Bob", "5", "USD", true, false);
        assertEquals(2, db().getDebts(null, null, 2, 2, 0, true).size());
        settings.findViewById(R.id.import_db_button).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        AlertDialog warning = latestAlert();
        assertEquals(settings.getString(R.string.settings_dialog_import_database),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // The import happens only once the warning is confirmed.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, db().getDebts(null, null, 2, 2, 0, true).size());
        // Only Ann, who was in the backup, remains.
        assertEquals("Ann", db().getDebts(null, null, 2, 2, 0, true).get(0).contactName);
    }

    @Test
    public void aFileThatIsNotADatabaseIsRefused() throws Exception {
        saveDebt("Ann", "10", "USD", true, false);
        File notes = new File(app.getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not a database".getBytes());
        SettingsActivity settings = open();
        settings.findViewById(R.id.import_db_button).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        // The incorrect-format dialog appears instead of the import warning.
        AlertDialog error = latestAlert();
        assertEquals(settings.getString(R.string.settings_dialog_incorrect_file_format),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the error leaves the existing debt in place.
        assertEquals(1, db().getDebts(null, null, 2, 2, 0, true).size());
    }
}
