/*
 * Creates the SQLite file debtBase.db at schema version 8 with its four tables; upgrades do
 * nothing.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens debtBase.db, schema version 8, creating its tables on first use. */
public class DatabaseConfig extends SQLiteOpenHelper {

    public DatabaseConfig(Context context) {
        // A null CursorFactory gives default cursors. Version 8 is compared with the file's stored
        // version to choose between onCreate and onUpgrade.
        super(context, "debtBase.db", null, 8);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Money amounts are TEXT and dates are INTEGER millisecond values. The debtor and settled
        // flags are TEXT, which DebtCursor reads as true only when they hold "1".
        db.execSQL("CREATE TABLE debts (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE NOT NULL, contact_uuid TEXT,"
                + " description TEXT, currency TEXT, amount_owed TEXT, date_incurred INTEGER, date_due INTEGER, event_id INTEGER,"
                + " date_closed INTEGER, debtor TEXT, settled TEXT)");
        db.execSQL("CREATE TABLE contacts (contact_uuid TEXT PRIMARY KEY, name TEXT, image_uri TEXT)");
        db.execSQL("CREATE TABLE payments (payment_id TEXT PRIMARY KEY, debt_id_fk TEXT, payment_date INTEGER, amount TEXT,"
                + " description TEXT, type TEXT)");
        // namePivot has no key; it holds per-contact, per-currency totals that rebuildNamePivot
        // recomputes.
        db.execSQL("CREATE TABLE namePivot (contact_uuid_fk TEXT, currency TEXT, amount_owed_to_me REAL, amount_owed_by_me REAL,"
                + " amount_difference REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 8 is the only schema this app writes; there is nothing older to convert.
    }
}
