/*
 * Wraps a cursor and turns its current row into a Debt, a Contact, or a currency-and-total pair.
 * The first two read columns by name and the third by position. Callers move the cursor
 * themselves; each getter reads only the row the cursor is on.
 */
package database;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Date;
import java.util.UUID;

import debts.Contact;
import debts.Debt;

/** Reads the rows of DebtDatabase's queries into the app's models. */
public class DebtCursor extends CursorWrapper {

    public DebtCursor(Cursor cursor) {
        super(cursor);
    }

    /** A row of the debts select: debts joined with their contact and payments total. */
    public Debt getDebt() {
        // The uuid column must be present and well formed, or UUID.fromString throws.
        Debt debt = new Debt(UUID.fromString(getString(getColumnIndex("uuid"))));
        debt.rowId = getInt(getColumnIndex("_id"));
        String contactUuid = getString(getColumnIndex("contact_uuid"));
        // A null contact_uuid stays null instead of reaching UUID.fromString, which would throw.
        debt.contactUuid = contactUuid == null ? null : UUID.fromString(contactUuid);
        debt.contactName = getString(getColumnIndex("name"));
        debt.description = getString(getColumnIndex("description"));
        debt.currency = getString(getColumnIndex("currency"));
        debt.amountOwed = getString(getColumnIndex("amount_owed"));
        debt.paidAmount = getString(getColumnIndex("amount"));
        debt.balance = getDouble(getColumnIndex("balance"));
        debt.createdDate = getDate("date_incurred");
        debt.dueDate = getDate("date_due");
        int eventColumn = getColumnIndex("event_id");
        // The isNull check keeps a missing event as null, since getInt alone would report 0.
        debt.eventId = isNull(eventColumn) ? null : getInt(eventColumn);
        debt.settledDate = getDate("date_closed");
        // Only the exact string "1" means true; null or any other value reads as false.
        debt.debtor = "1".equals(getString(getColumnIndex("debtor")));
        debt.settled = "1".equals(getString(getColumnIndex("settled")));
        return debt;
    }

    /** A row of the namePivot select: one contact's balances in one currency. */
    public Contact getContact() {
        Contact contact = new Contact();
        contact.contactName = getString(getColumnIndex("name"));
        contact.photoUri = getString(getColumnIndex("image_uri"));
        contact.contactId = UUID.fromString(getString(getColumnIndex("contact_uuid")));
        contact.currency = getString(getColumnIndex("currency"));
        contact.owedToMe = getDouble(getColumnIndex("amount_owed_to_me"));
        contact.owedByMe = getDouble(getColumnIndex("amount_owed_by_me"));
        contact.difference = getDouble(getColumnIndex("amount_difference"));
        return contact;
    }

    /** A row of the balances select: the currency and its total. */
    public String[] getBalance() {
        // Reads columns 0 and 1, so the balances query must select the currency first and the
        // total second.
        return new String[] {getString(0), getString(1)};
    }

    public Date getDate(String column) {
        int index = getColumnIndex(column);
        // A null date column gives null, not the epoch date that getLong's 0 would produce.
        return isNull(index) ? null : new Date(getLong(index));
    }
}
