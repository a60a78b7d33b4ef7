/*
 * Robolectric tests for the debt screens: NewDebtActivity for entering a debt and
 * DebtPagerActivity for viewing, editing, deleting, settling and sharing one. Tests type into
 * fields, click menu items and confirm dialogs, then check the debt returned in the activity
 * result together with what db() now holds. Calendar and contact data come from content providers
 * registered with Robolectric, FakeCalendarProvider and the nested FakeContactsProvider, whose
 * static maps or fixed rows let tests see the events and reminders that were written. The payment
 * and count helpers add payment records and count table rows for the checks.
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import debts.Debt;

public class DebtScreenTest extends AppTestBase {

    /**
     * setClass turns any caller intent, with its extras, into one that starts NewDebtActivity.
     */
    ActivityController<NewDebtActivity> newDebt(Intent extras) {
        ActivityController<NewDebtActivity> controller =
                Robolectric.buildActivity(NewDebtActivity.class, extras.setClass(app, NewDebtActivity.class)).setup();
        idle();
        return controller;
    }

    DebtPagerActivity view(Debt debt) {
        // Opens one debt by id; the state extras 2 and 2 are passed to the pager unchanged.
        Intent intent = new Intent(app, DebtPagerActivity.class).putExtra("com.torrinor.PDM.debt_id", debt.uuid)
                .putExtra("com.torrinor.android.PDM.debt_state", 2).putExtra("com.torrinor.android.PDM.paid_state", 2);
        DebtPagerActivity activity = Robolectric.buildActivity(DebtPagerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static AlertDialog latestAlert() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the date dialog from the given button, sets the date and confirms; DatePicker months
     * are zero-based, so 0 is January.
     */
    static void pickDate(Activity activity, int button, int year, int month, int day) {
        activity.findViewById(button).performClick();
        AlertDialog picker = latestAlert();
        ((DatePicker) picker.findViewById(R.id.dialog_date_datePicker)).updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A saved debt is returned only by finishing with RESULT_OK, and the Debt is read from the
     * parcel extra.
     */
    static Debt returnedDebt(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra("com.torrinor.PDM.debt_object");
    }

    @Test
    public void aNewDebtIsSavedWithANewContactAndCountsInTheTotals() {
        NewDebtActivity activity = newDebt(new Intent().putExtra("com.torrinor.android.PDM.debtor", true)
                .putExtra("com.torrinor.android.PDM.currency", "USD")).get();
        type(activity, R.id.name, "Eve");
        type(activity, R.id.description, "Lunch");
        type(activity, R.id.amount_owed_EditText, "12.50");
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_debt);
        idle();
        Debt saved = returnedDebt(activity);
        // Searching "eve" finds the contact saved as "Eve", so that lookup ignores case.
        assertEquals(saved.contactUuid, db().findContactUuidByName("eve"));
        List<Debt> stored = db().getDebts(saved.contactUuid, "USD", 1, 0, 0, true);
        assertEquals(1, stored.size());
        assertEquals("Eve", stored.get(0).contactName);
        assertEquals("Lunch", stored.get(0).description);
        assertEquals("12.50", stored.get(0).amountOwed);
        // The stored amount keeps the typed "12.50" while the balance is "12.5".
        assertEquals("12.5", db().getBalancesByCurrency(null, "USD", 1, 0).get(0)[1]);
    }

    @Test
    public void anEmptyNameOrAmountIsRefused() {
        NewDebtActivity activity = newDebt(new Intent()).get();
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_debt);
        // An empty form marks both the name and the amount with their required errors.
        assertEquals(activity.getString(R.string.debt_name_required_error), ((TextView) activity.findViewById(R.id.name)).getError());
        assertEquals(activity.getString(R.string.debt_amount_required_error),
                ((TextView) activity.findViewById(R.id.amount_owed_EditText)).getError());
        type(activity, R.id.name, "Eve");
        // "1,000" is refused with the same amount error, while the filled name loses its error.
        type(activity, R.id.amount_owed_EditText, "1,000");
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_debt);
        assertNull(((TextView) activity.findViewById(R.id.name)).getError());
        assertEquals(activity.getString(R.string.debt_amount_required_error),
                ((TextView) activity.findViewById(R.id.amount_owed_EditText)).getError());
        assertFalse(activity.isFinishing());
        // A refused save stores nothing and leaves the screen open.
        assertTrue(db().getDebts(null, null, 2, 2, 0, true).isEmpty());
    }

    @Test
    public void aWrongDateOrderIsRefused() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        NewDebtActivity activity = newDebt(new Intent()).get();
        Calendar now = Calendar.getInstance();
        // A due date a year ahead is accepted and shown with that year.
        pickDate(activity, R.id.date_due, now.get(Calendar.YEAR) + 1, 0, 10);
        String due = ((TextView) activity.findViewById(R.id.date_due)).getText().toString();
        assertTrue(due, due.contains(String.valueOf(now.get(Calendar.YEAR) + 1)));
        String incurred = ((TextView) activity.findViewById(R.id.date_incurred)).getText().toString();
        // An incurred date after the due date brings up an error dialog and keeps the earlier
        // incurred text.
        pickDate(activity, R.id.date_incurred, now.get(Calendar.YEAR) + 2, 0, 10);
        assertEquals(activity.getString(R.string.debt_dialog_date_incurred_error),
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertEquals(incurred, ((TextView) activity.findViewById(R.id.date_incurred)).getText().toString());
        // A due date before the incurred date is refused the same way, and the due text stays as
        // it was.
        pickDate(activity, R.id.date_due, now.get(Calendar.YEAR) - 1, 0, 10);
        assertEquals(activity.getString(R.string.debt_dialog_date_due_error),
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertEquals(due, ((TextView) activity.findViewById(R.id.date_due)).getText().toString());
    }

    @Test
    public void anExistingDebtOpensReadOnlyAndSavesItsEdits() {
        saveDebt("Ann", "5", "USD", true, false);
        Debt bob = saveDebt("Bob", "10", "USD", true, false);
        DebtPagerActivity activity = view(bob);
        EditText amount = activity.findViewById(R.id.amount_owed_EditText);
        assertEquals("10", amount.getText().toString());
        assertEquals("Bob", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // The amount field is disabled until the edit menu item is chosen.
        assertFalse(amount.isEnabled());
        shadowOf(activity).clickMenuItem(R.id.menu_item_edit_debt);
        assertTrue(amount.isEnabled());
        amount.setText("25");
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_debt);
        idle();
        assertEquals("25", returnedDebt(activity).amountOwed);
        assertEquals("25", db().getDebts(bob.contactUuid, null, 2, 2, 0, true).get(0).amountOwed);
    }

    @Test
    public void deletingRemovesTheDebtItsPaymentsAndItsUnusedContact() {
        Debt bob = saveDebt("Bob", "10", "USD", true, false);
        // A payment is added so the deletion can be shown to remove payments too.
        payment(bob, "-4");
        DebtPagerActivity activity = view(bob);
        shadowOf(activity).clickMenuItem(R.id.menu_item_edit_debt);
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete_debt);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deletion finishes with result code 1011 and the debt id, which the list screens read to
        // drop the row.
        assertEquals(1011, shadowOf(activity).getResultCode());
        assertEquals(bob.uuid, shadowOf(activity).getResultIntent().getSerializableExtra("com.torrinor.PDM.debt_id"));
        assertTrue(db().getDebts(null, null, 2, 2, 0, true).isEmpty());
        // Bob had no other debt, so his contact goes with it.
        assertNull(db().findContactUuidByName("Bob"));
        assertEquals(0, count("payments"));
    }

    @Test
    public void settlingClosesTheDebtWithAPaymentOfItsBalance() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        // Registers the calendar provider and seeds event 41, so the event's removal on settling
        // can be seen.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        FakeCalendarProvider.events.put(41L, new android.content.ContentValues());
        Debt bob = saveDebt("Bob", "10", "USD", true, false);
        bob.eventId = 41;
        db().saveDebt(bob);
        payment(bob, "-4");
        DebtPagerActivity activity = view(bob);
        activity.findViewById(R.id.settle_debt_fab).performClick();
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Debt settled = returnedDebt(activity);
        assertTrue(settled.settled);
        assertNotNull(settled.settledDate);
        Debt stored = db().getDebts(null, null, 2, 1, 0, true).get(0);
        // With 10 owed and -4 already paid, a zero sum means the paid side now totals -10, a
        // settling payment of -6.
        assertEquals(0, money(stored.amountOwed).add(money(stored.paidAmount)).signum());
        assertNull(stored.eventId);
        // Settling deletes the debt's calendar event as well as clearing its id.
        assertTrue(FakeCalendarProvider.events.isEmpty());
    }

    @Test
    public void savingAZeroBalanceOffersToSettle() {
        Debt bob = saveDebt("Bob", "10", "USD", true, false);
        // A payment of -10 brings the balance to zero, so saving asks whether to settle.
        payment(bob, "-10");
        DebtPagerActivity activity = view(bob);
        shadowOf(activity).clickMenuItem(R.id.menu_item_edit_debt);
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_debt);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(returnedDebt(activity).settled);
        assertEquals(1, db().getDebts(null, null, 2, 1, 0, true).size());
    }

    /** The phone's contacts: one, Zoe, with a photo. */
    public static class FakeContactsProvider extends FakeCalendarProvider {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {
                    android.provider.ContactsContract.Contacts._ID, android.provider.ContactsContract.Contacts.DISPLAY_NAME,
                    android.provider.ContactsContract.Contacts.PHOTO_THUMBNAIL_URI});
            cursor.addRow(new Object[] {7, "Zoe", "content://photos/7"});
            return cursor;
        }
    }

    @Test
    public void theNameIsFilledFromAPhoneContact() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(FakeContactsProvider.class, android.provider.ContactsContract.AUTHORITY);
        NewDebtActivity activity = newDebt(new Intent().putExtra("com.torrinor.android.PDM.currency", "USD")).get();
        activity.findViewById(R.id.debt_add_contact).performClick();
        // The flag AppOpenManager.canShowAd is cleared as soon as the contact picker is opened.
        assertFalse(AppOpenManager.canShowAd);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with contact 7's URI, which the registered provider resolves to Zoe.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("Zoe", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        type(activity, R.id.amount_owed_EditText, "3");
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_debt);
        idle();
        android.database.Cursor contact = ((android.database.sqlite.SQLiteDatabase) db().delegate)
                .rawQuery("SELECT image_uri FROM contacts WHERE name = ?", new String[] {"Zoe"});
        assertTrue(contact.moveToFirst());
        // The contact's photo URI is stored with the new contact in the contacts table.
        assertEquals("content://photos/7", contact.getString(0));
        contact.close();
    }

    @Test
    public void aDebtFromAContactAsksWhoOwesWhom() {
        Debt ann = saveDebt("Ann", "5", "USD", true, false);
        NewDebtActivity activity = newDebt(new Intent().putExtra("com.torrinor.android.PDM.contactID", ann.contactUuid)
                .putExtra("com.torrinor.android.PDM.debtor", true)).get();
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        AlertDialog question = latestAlert();
        shadowOf(question.getListView()).performItemClick(1);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(R.id.debt_owedByMeRadioButton, ((RadioGroup) activity.findViewById(R.id.debt_StatusRadioGroup)).getCheckedRadioButtonId());
    }

    @Test
    public void savingWithADueDateAddsACalendarEventWithAReminder() {
        // Calendar permissions and the fake provider must be in place before saving, so the due
        // date can produce an event.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        NewDebtActivity activity = newDebt(new Intent().putExtra("com.torrinor.android.PDM.debtor", true)
                .putExtra("com.torrinor.android.PDM.currency", "USD")).get();
        type(activity, R.id.name, "Eve");
        type(activity, R.id.amount_owed_EditText, "20");
        pickDate(activity, R.id.date_due, Calendar.getInstance().get(Calendar.YEAR) + 1, 5, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_item_save_debt);
        idle();
        Debt saved = returnedDebt(activity);
        // The debt keeps 40 as its event id, the same key under which the event is stored in
        // FakeCalendarProvider.events.
        assertEquals(Integer.valueOf(40), saved.eventId);
        android.content.ContentValues event = FakeCalendarProvider.events.get(40L);
        assertEquals(Long.valueOf(3), event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals(activity.getString(R.string.calendar_event_title), event.getAsString(CalendarContract.Events.TITLE));
        String description = event.getAsString(CalendarContract.Events.DESCRIPTION);
        assertTrue(description, description.startsWith("$20.00 owed to you by Eve"));
        // The event spans one day: 86400000 ms is 24 hours.
        assertEquals(86400000L, event.getAsLong(CalendarContract.Events.DTEND) - event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(Integer.valueOf(40), FakeCalendarProvider.reminders.get(0).getAsInteger(CalendarContract.Reminders.EVENT_ID));
        // The reminder refers to event 40 and is set at 0 minutes.
        assertEquals(Integer.valueOf(0), FakeCalendarProvider.reminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
    }

    @Test
    public void anOpenDebtIsSentAsAMessage() {
        Debt bob = saveDebt("Bob", "10", "USD", true, false);
        payment(bob, "-4");
        DebtPagerActivity activity = view(bob);
        shadowOf(activity).clickMenuItem(R.id.menu_item_message);
        // The started activity wraps the send intent in EXTRA_INTENT, so the message is read from
        // that inner intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Hi Bob, this is a reminder of a debt owed by you."));
        // The text lists amount, paid and balance: $10.00 plus -$4.00 gives $6.00.
        assertTrue(text, text.contains("Amount: $10.00\nPaid: -$4.00\nBalance: $6.00"));
    }

    /**
     * Stores a payment for the debt, dated now, with the given signed amount and record type "0".
     */
    void payment(Debt debt, String amount) {
        debts.Record record = new debts.Record();
        record.debtId = debt.uuid;
        record.date = new java.util.Date();
        record.amount = amount;
        record.type = "0";
        db().savePayment(record);
    }

    int count(String table) {
        // Counts rows in the named table through the SQLite database behind db().
        return (int) android.database.DatabaseUtils.queryNumEntries((android.database.sqlite.SQLiteDatabase) db().delegate, table);
    }
}
