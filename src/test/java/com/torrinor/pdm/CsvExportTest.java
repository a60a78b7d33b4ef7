/*
 * Robolectric tests for CSV export from the debt list screens. A test opens a tab of
 * DebtListPagerActivity, taps the export menu item, checks the folder picker request, then runs
 * FilteredFilePickerActivity to make and choose a folder, and feeds the picker's result back to
 * the list. The file written there is then read line by line and compared with the expected CSV.
 * Other tests cover a target folder that cannot be written, the upgrade screen shown while unpaid,
 * and the picker's denied-permission and up-navigation exits.
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class CsvExportTest extends AppTestBase {

    /**
     * The extra selects the pager tab to start on; idle() runs pending main-looper work so the
     * list has loaded before the caller looks at it.
     */
    DebtListPagerActivity openTab(int tab) {
        Intent intent = new Intent(app, DebtListPagerActivity.class).putExtra("com.torrinor.PDM.tab_position", tab);
        DebtListPagerActivity activity = Robolectric.buildActivity(DebtListPagerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the given string, or
     * null; callers click the result directly, so a missing text fails with a
     * NullPointerException.
     */
    static View withText(View view, String text) {
        // contentEquals compares characters, so it also matches text held as a styled
        // CharSequence.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Same depth-first walk as withText, returning the first ListView found or null.
     */
    static android.widget.ListView find(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Asks the list for a CSV export and returns the picker's request. */
    Intent askForExport(Activity list) {
        // Export is started through the menu, and the list must answer by starting the picker for
        // a result.
        shadowOf(list).clickMenuItem(R.id.menu_item_csv_export);
        Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(FilteredFilePickerActivity.class.getName(), request.getComponent().getClassName());
        // Checks the picker mode and start path extras the list passes, starting at the root of
        // external storage.
        assertEquals(1, request.getIntExtra("nononsense.intent.MODE", -1));
        assertEquals(Environment.getExternalStorageDirectory().getPath(), request.getStringExtra("nononsense.intent.START_PATH"));
        return request;
    }

    /** In the picker: makes the folder "exports" and chooses it. */
    Intent pickNewFolder(Intent request) {
        FilteredFilePickerActivity picker = Robolectric.buildActivity(FilteredFilePickerActivity.class, request).setup().get();
        idle();
        // Taps the view labelled with the picker's new-folder string; the click opens a naming
        // dialog.
        withText(picker.getWindow().getDecorView(), picker.getString(R.string.nnf_new_folder)).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button stays disabled until a folder name has been typed.
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("exports");
        ok.performClick();
        idle();
        File exports = new File(Environment.getExternalStorageDirectory(), "exports");
        // The folder must exist on disk once the dialog is confirmed.
        assertTrue(exports.isDirectory());
        View screen = picker.getWindow().getDecorView();
        assertTrue(withText(screen, exports.getPath()) != null);
        // After going up one level, the parent path is shown and the new folder is listed there.
        withText(screen, picker.getString(R.string.nnf_up)).performClick();
        assertTrue(withText(screen, exports.getParent()) != null);
        android.widget.ListView folders = find(screen);
        // Clicks the last row of the list; the check that follows shows this row is the new
        // "exports" folder.
        shadowOf(folders).performItemClick(folders.getCount() - 1);
        assertTrue(withText(screen, exports.getPath()) != null);
        withText(screen, picker.getString(R.string.nnf_select)).performClick();
        // Confirming the choice finishes the picker with RESULT_OK, and its result intent is what
        // the list receives.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    static List<String> exported() throws Exception {
        // Expects exactly one file in the folder, so each export test must start from an empty
        // folder.
        File[] files = new File(Environment.getExternalStorageDirectory(), "exports").listFiles();
        assertEquals(1, files.length);
        // The name must be "CSV-Export--", two groups of three two-digit numbers separated as
        // shown, then ".csv"; the name is the assertion message if it does not match.
        assertTrue(files[0].getName(), files[0].getName().matches("CSV-Export--\\d\\d-\\d\\d-\\d\\d--\\d\\d-\\d\\d-\\d\\d\\.csv"));
        return Files.readAllLines(files[0].toPath());
    }

    @Test
    public void debtsAreExportedToANewFolder() throws Exception {
        // Export is allowed only after setPaid and the storage permission grant, both done before
        // the list opens.
        setPaid();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saveDebt("Ann", "10", "USD", true, false);
        saveDebt("Bob", "7.5", "EUR", true, false);
        DebtListPagerActivity list = openTab(0);
        Intent request = askForExport(list);
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, pickNewFolder(request));
        List<String> lines = exported();
        assertEquals("\"type\",\"name\",\"description\",\"currency\",\"amount\",\"paid\",\"balance\",\"date incurred\",\"date due\",\"date paid\"", lines.get(0));
        // The empty description is written as a bare empty field while empty dates are written as
        // quoted empty strings; the amount keeps the typed "10" and the balance is written as
        // "10.0".
        assertEquals("\"Debtors\",\"Ann\",,\"USD\",\"10\",\"0\",\"10.0\",\"November 14, 2023\",\"\",\"\"", lines.get(1));
        // A header plus one line per saved debt, 1 + 2 = 3.
        assertEquals(3, lines.size());
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactBalancesAreExported() throws Exception {
        setPaid();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        saveDebt("Ann", "10", "USD", true, false);
        saveDebt("Ann", "4", "USD", false, false);
        DebtListPagerActivity list = openTab(2);
        Intent request = askForExport(list);
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, pickNewFolder(request));
        List<String> lines = exported();
        assertEquals("\"name\",\"currency\",\"owed to me\",\"owed by me\",\"difference\"", lines.get(0));
        // Ann is owed 10 and owes 4 in USD, so the difference column is 10.0 - 4.0 = 6.0.
        assertEquals("\"Ann\",\"USD\",\"10.0\",\"4.0\",\"6.0\"", lines.get(1));
    }

    @Test
    public void anUnwritableFolderFails() throws Exception {
        setPaid();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DebtListPagerActivity list = openTab(0);
        Intent request = askForExport(list);
        File missing = new File(Environment.getExternalStorageDirectory(), "missing");
        // The result points through the file provider at a folder that was never made, so writing
        // must fail.
        shadowOf(list).receiveResult(request, Activity.RESULT_OK, new Intent().setData(
                androidx.core.content.FileProvider.getUriForFile(app, "com.torrinor.pdm.provider", missing)));
        assertEquals(app.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        // A failed export leaves no folder behind.
        assertFalse(missing.exists());
    }

    @Test
    public void whileUnpaidExportOpensTheUpgradeScreen() {
        DebtListPagerActivity list = openTab(0);
        shadowOf(list).clickMenuItem(R.id.menu_item_csv_export);
        assertEquals(UpgradeActivity2.class.getName(),
                shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void thePickerSaysWhenStorageIsDenied() {
        // Builds the same request the list would send, so the picker can be started alone.
        Intent request = new Intent(app, FilteredFilePickerActivity.class).putExtra("nononsense.intent.MODE", 1)
                .putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        FilteredFilePickerActivity picker = Robolectric.buildActivity(FilteredFilePickerActivity.class, request).setup().get();
        Fragment fragment = picker.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Feeds a denied result for the storage permission straight into the picker fragment, with
        // request code 1.
        fragment.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.nnf_permission_external_write_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // A denial shows a toast, cancels the picker and finishes it.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void upOnThePickerCancelsIt() {
        Intent request = new Intent(app, FilteredFilePickerActivity.class).putExtra("nononsense.intent.MODE", 1)
                .putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        FilteredFilePickerActivity picker = Robolectric.buildActivity(FilteredFilePickerActivity.class, request).setup().get();
        // The home button cancels the picker and finishes it, leaving RESULT_CANCELED as its
        // result code.
        shadowOf(picker).clickMenuItem(android.R.id.home);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }
}
