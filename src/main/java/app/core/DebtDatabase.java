/*
 * Wraps one delegate object whose runtime type is fixed by the constructor used, and each method
 * casts delegate to the type it needs. The types are an SQLiteDatabase for the debt, payment and
 * contact queries, a Context, a HashSet of library versions, a ViewGroupOverlay, a JSONObject or
 * Vector of beacons, and several ad, analytics, settings and scheduler collaborators. The database
 * methods share the debts, payments, contacts and namePivot tables: saveDebt writes a debt and
 * then rebuilds namePivot, which getContactBalances reads. Calling a method whose cast does not
 * match the constructed delegate throws ClassCastException.
 */
package app.core;

import nativead.MediaViewDelegate;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.InternalAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import playback.MuteListener;

import adsupport.ViewGroupOverlayImpl;
import adsupport.ViewOverlayImpl;
import adsupport.SettingsParser;

import debts.Contact;
import debts.Debt;
import debts.Record;

import javax.inject.Provider;
import com.google.android.datatransport.runtime.time.Clock;
import analytics.AnalyticsConnector;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import adview.AdViewHolder;
import beacon.Beacon;
import measurement.MediaType;
import logging.Logger;
import com.google.android.datatransport.Priority;
import com.google.firebase.crashlytics.internal.settings.DefaultSettingsJsonTransform;
import com.google.firebase.crashlytics.internal.settings.Settings;
import database.DatabaseConfig;
import database.DebtCursor;
import menu.ObjectWrapper;

public class DebtDatabase implements MuteListener, Provider,
        ViewOverlayImpl, ViewGroupOverlayImpl, AnalyticsEventLogger {
    /**
     * Filled on the first getInstance call with a database-backed instance and reused on every
     * later call.
     */
    public static DebtDatabase sharedInstance = null;
    /**
     * Registry of library versions shared with LibraryInfoFactory, which creates it under a lock
     * on DebtDatabase.class. It is volatile so the unlocked first read there sees a fully built
     * instance.
     */
    public static volatile DebtDatabase instance;
    /**
     * Holds whatever the chosen constructor stored, so its runtime type decides which methods of
     * this instance can run without a ClassCastException.
     */
    public Object delegate;

    public DebtDatabase(Context context, int mode) {
        // mode 8 keeps the context itself; any other mode opens the writable database
        switch(mode){
            case 8:
                delegate = context;
                break;
            default:
                delegate = new DatabaseConfig(context.getApplicationContext()).getWritableDatabase();
        }
    }

    /**
     * The first caller's context decides the instance, and contexts passed later are ignored. Mode
     * 2 falls to the default branch, so the delegate is a writable SQLiteDatabase.
     */
    public static DebtDatabase getInstance(Context context) {
        if (sharedInstance == null) sharedInstance = new DebtDatabase(context.getApplicationContext(),2);
        return sharedInstance;
    }

    public DebtDatabase(ViewGroup viewGroup) {
        // The overlay is what removeView later removes views from.
        delegate = viewGroup.getOverlay();
    }

    public DebtDatabase() {
        // Starts as an empty set, which getLibraries exposes read-only and synchronizes on.
        delegate = new HashSet<>();
    }

    public DebtDatabase(MediaViewDelegate mediaViewDelegate) {
        delegate = mediaViewDelegate;
    }

    public DebtDatabase(AdViewHolder adViewHolder) {
        delegate = adViewHolder;
    }

    public DebtDatabase(Provider provider) {
        delegate = provider;
    }

    public DebtDatabase(SettingsParser settingsParser) {
        delegate = settingsParser;
    }

    public DebtDatabase(JSONObject json, int mode) throws JSONException {
        // mode 10 collects the beacon URLs; any other mode keeps the JSON object itself
        if(mode != 10) delegate = json;
        else {
            delegate = new Vector<>();
            // isNull is true for a missing key as well as for a JSON null. So a single beacon_url
            // wins over a beacons array, and with neither key the vector stays empty. For example,
            // {"beacons":["a","b"]} gives two Beacon entries in array order.
            if (!json.isNull("beacon_url")) {
                ((Vector) delegate).add(new Beacon(json.getString("beacon_url")));
            } else if (!json.isNull("beacons")) {
                JSONArray beacons = json.getJSONArray("beacons");
                for (int index = 0; index < beacons.length(); index++) {
                    ((Vector) delegate).add(new Beacon(beacons.getString(index)));
                }
            }
        }
    }



    /**
     * The muted flag itself is not passed on; the ad view is only told that the state changed, and
     * nothing happens before an ad view is attached.
     */
    @Override
    public void onMuteChanged(boolean muted) {
        InternalAdView adView = ((AdViewHolder) delegate).adView;
        if ( adView != null) {
            adView.onMuteChanged();
        }
    }

    @Override
    public void removeView(View view) {
        ((ViewGroupOverlay) delegate).remove(view);
    }

    public void setWriteAheadLogging(boolean writeAheadLoggingEnabled) {
        if (writeAheadLoggingEnabled) ((SQLiteDatabase)delegate).enableWriteAheadLogging();
        else ((SQLiteDatabase)delegate).disableWriteAheadLogging();
    }

    public DebtDatabase(AnalyticsConnector analyticsConnector) {
        delegate = analyticsConnector;
    }

    /**
     * Every event is sent under the fixed origin "clx", and the delegate must be an
     * AnalyticsConnector.
     */
    @Override
    public void logEvent(String eventName, Bundle bundle) {
        ((AnalyticsConnector)delegate).logEvent("clx", eventName, bundle);
    }

    /**
     * Deletes the contact row only when no debt still references its UUID, so contacts that still
     * have debts survive. A null UUID makes toString throw, which is caught and turns the call
     * into a no-op.
     */
    public void deleteContactIfUnused(UUID contactUUID) {
        String direction = (null);
        try {
            direction = contactUUID.toString();
        } catch (NullPointerException npe) {
            return;
        }
        // The same selection and arguments serve the later delete too, because both tables name
        // the column contact_uuid.
        String[] params = {direction};
        String[] projection = {"contact_uuid"};
        String selection = "contact_uuid = ?";
        CursorWrapper cursor = new DebtCursor(((SQLiteDatabase)delegate).query("debts", projection, selection, params, null, null, null));

        try {
            // Only the row count matters here, and the finally block closes the cursor whether or
            // not the delete runs.
            if(cursor.getCount() == 0) {
                ((SQLiteDatabase)delegate).delete("contacts", selection, params);
            }
        } finally {
            cursor.close();
        }
    }


    /**
     * Removes every payment linked to the debt, and a null UUID throws NullPointerException.
     * namePivot is left as it is until rebuildNamePivot next runs, for example from saveDebt.
     */
    public void deletePaymentsForDebt(UUID uuid) {
        String selection = "debt_id_fk = ?";
        String[] selectionArgs = {uuid.toString()};
        ((SQLiteDatabase)delegate).delete("payments", selection, selectionArgs);
    }


    /**
     * Matches names case-insensitively, so "Ann" finds "ann". If several contacts match, the first
     * row returned wins, and null means there was no match.
     */
    public UUID findContactUuidByName(String name) {
        UUID contactUUID = null;
        String[] projection = {"contact_uuid"};
        String selection = "lower(name) = lower(?)";
        String[] selectionArgs = {name};
        CursorWrapper cursor = new DebtCursor(((SQLiteDatabase)delegate).query(
                "contacts", projection, selection, selectionArgs, null, null, null));
        try {
            if (cursor.moveToFirst()) {
                contactUUID = UUID.fromString(cursor.getString(
                        cursor.getColumnIndex("contact_uuid")));
            }
        } finally {
            cursor.close();
        }
        return contactUUID;
    }



    /**
     * Builds a scheduler config from the Clock supplied by the delegate Provider. DEFAULT and
     * HIGHEST get different deltas but the same maximum delay, and VERY_LOW also requires an
     * unmetered network and an idle device.
     */
    @Override
    public Object get() {
        Clock clock = (Clock) ((Provider) delegate).get();
        HashMap<Priority, com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.ConfigValue> hashMap = new HashMap();
        com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.ConfigValue.Builder builder = com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.ConfigValue.builder();
        builder.setDelta(30000);
        builder.setMaxAllowedDelay(86400000);
        hashMap.put(Priority.DEFAULT, builder.build());
        // Takes a fresh builder so the already built DEFAULT value is left untouched.
        builder = com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.ConfigValue.builder();
        builder.setDelta(1000);
        builder.setMaxAllowedDelay(86400000);
        hashMap.put(Priority.HIGHEST, builder.build());
        com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.ConfigValue.Builder builder2 = com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.ConfigValue.builder();
        builder2.setDelta(86400000);
        builder2.setMaxAllowedDelay(86400000);
        com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.Flag[] flagValues = new com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.Flag[]{com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.Flag.NETWORK_UNMETERED, com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.Flag.DEVICE_IDLE};
        Set flags = Collections.unmodifiableSet(new HashSet(Arrays.asList(flagValues)));
        // The flags are set through the generated builder's field, which is why builder2 is cast
        // to that class; the flag set is null-checked before it is assigned.
        com.google.android.datatransport.runtime.scheduling.jobscheduling.AutoValue_SchedulerConfig_ConfigValue.Builder flagBuilder = (com.google.android.datatransport.runtime.scheduling.jobscheduling.AutoValue_SchedulerConfig_ConfigValue.Builder) builder2;
        Objects.requireNonNull(flags, "Null flags");
        flagBuilder.flags = flags;
        hashMap.put(Priority.VERY_LOW, flagBuilder.build());
        if (clock != null) {
            // The map holds three priorities, and the build succeeds only if that covers every
            // Priority constant; otherwise it throws IllegalStateException. A null clock is
            // checked first and throws NullPointerException.
            if (hashMap.keySet().size() >= Priority.values().length) {
                return new com.google.android.datatransport.runtime.scheduling.jobscheduling.AutoValue_SchedulerConfig(clock, new HashMap(hashMap));
            }
            throw new IllegalStateException("Not all priorities have been configured");
        }
        throw new NullPointerException("missing required property: clock");
    }




    /**
     * Returns debts joined with their contact names, each with its payment total and balance. The
     * filters go into LIKE parameters: a null contact or currency, and any debtor or settled value
     * other than 0 or 1, becomes "%", which matches anything. So debtor 5 returns debts in both
     * directions.
     */
    public ArrayList<Debt> getDebts(UUID contactUuid, String currency, int debtor, int settled, int sortOrder, boolean ascending) {
        Debt debt;
        ArrayList<Debt> debts = new ArrayList<>();
        String debtorFilter = "%";
        String contactFilter = contactUuid != null ? contactUuid.toString() : "%";
        if (currency == null) {
            currency = "%";
        }
        String settledFilter = settled == 0 ? "0" : settled == 1 ? "1" : "%";
        if (debtor == 0) {
            debtorFilter = "0";
        } else if (debtor == 1) {
            debtorFilter = "1";
        }
        String direction;
        if (ascending) {
            direction = " ASC";
        } else {
            direction = " DESC";
        }
        // 1 sorts by due date, 2 by balance then amount, anything else by date incurred
        String orderBy = sortOrder != 0
                ? sortOrder != 1 ? sortOrder != 2 ? "date_incurred" + direction : "balance" + direction + ", CAST(amount_owed AS REAL)" + direction
                : "date_due" + direction : "date_incurred" + direction;
        String[] selectionArgs = {contactFilter, currency, debtorFilter, settledFilter};
        // With sortOrder 2 and ascending false, the clause ends "balance DESC, CAST(amount_owed AS
        // REAL) DESC". The WHERE join drops debts whose contact_uuid has no contacts row. Balance
        // is amount_owed plus the payment total, with 0 when the debt has no payments.
        String sql = "SELECT debts._id, debts.uuid, debts.contact_uuid, contacts.name, debts.description, debts.currency, debts.amount_owed, IFNULL(a.total,0) AS amount, debts.amount_owed + IFNULL(a.total,0) AS balance, debts.date_incurred, debts.date_due, debts.event_id, debts.date_closed, debts.debtor, debts.settled FROM debts,contacts LEFT JOIN (SELECT debt_id_fk, TOTAL(amount) AS total FROM payments GROUP BY debt_id_fk) a ON uuid = a.debt_id_fk WHERE debts.contact_uuid LIKE ? AND currency LIKE ? AND debtor LIKE ? AND settled LIKE ? AND debts.contact_uuid = contacts.contact_uuid ORDER BY "
                + orderBy;
        DebtCursor query =  new DebtCursor(((SQLiteDatabase)delegate).rawQuery(sql, selectionArgs));
        // The cursor is closed on both the normal path and the failing path, before returning or
        // rethrowing.
        try {
            if (query.moveToFirst()) {
                while (!query.isAfterLast()) {
                    debt = query.getDebt();
                    debts.add(debt);
                    query.moveToNext();
                }
            }
            query.close();
            return debts;
        } catch (Throwable th) {
            query.close();
            throw th;
        }
    }

    /**
     * DISTINCT collapses duplicate names into one entry and compares them case-sensitively. No
     * ORDER BY is given, so the order is whatever SQLite returns.
     */
    public ArrayList<String> getContactNames() {
        ArrayList<String> names = new ArrayList<>();
        CursorWrapper query =  new DebtCursor(((SQLiteDatabase)delegate).rawQuery("SELECT DISTINCT name FROM contacts", null));
        try {
            if (query.moveToFirst()) {
                while (!query.isAfterLast()) {
                    names.add(query.getString(query.getColumnIndex("name")));
                    query.moveToNext();
                }
            }
            query.close();
            return names;
        } catch (Throwable th) {
            query.close();
            throw th;
        }
    }

    /**
     * Reads namePivot, so the result reflects the state at the last rebuildNamePivot. A contact
     * appears once per currency in which it has unsettled debts, and not at all if it has none.
     * sortMode 0 sorts by lowercased name; any other value sorts by amount_difference read as a
     * number.
     */
    public ArrayList<Contact> getContactBalances(int sortMode, boolean ascending) {
        String orderBy;
        ArrayList<Contact> contacts = new ArrayList<>();
        String sortColumn = "lower(contacts.name)";
        if (sortMode != 0) {
            sortColumn = "CAST(namePivot.amount_difference AS REAL)";
        }
        String select = "SELECT contacts.name, contacts.image_uri, contacts.contact_uuid, namePivot.currency, namePivot.amount_owed_to_me, namePivot.amount_owed_by_me, namePivot.amount_difference FROM namePivot,contacts WHERE lower(namePivot.contact_uuid_fk) = lower(contacts.contact_uuid) ORDER BY ";
        StringBuilder sb = new StringBuilder();
        sb.append(select);
        // Ascending adds no suffix and relies on SQLite's default ascending order.
        if (!ascending) {
            orderBy = sortColumn + " DESC";
        } else {
            orderBy = sortColumn;
        }
        sb.append(orderBy);
        DebtCursor query =  new DebtCursor(((SQLiteDatabase)delegate).rawQuery(sb.toString(), null));
        try {
            if (query.moveToFirst()) {
                while (!query.isAfterLast()) {
                    contacts.add(query.getContact());
                    query.moveToNext();
                }
            }
            query.close();
            return contacts;
        } catch (Throwable th) {
            query.close();
            throw th;
        }
    }


    /**
     * Sums each currency's balances with debtor '1' rows counted as positive and all others as
     * negative; for example, a '1' debt of 100 and a '0' debt of 30 give 70. A null UUID becomes
     * "%" through the caught exception.
     */
    public List<String[]> getBalancesByCurrency(UUID uuid, String currency, int debtor, int settled) {
        ArrayList<String[]> balances = new ArrayList<>();
        DebtCursor cursorWrapper = null;
        String contactFilter = null;
        try {
            contactFilter = uuid.toString();
        } catch (NullPointerException npe) {
            contactFilter = "%";
        }
        // Only debtor or settled values above 1 become "%". A value such as -1 is passed as "-1"
        // and matches none of the stored "0" or "1" flags.
        String[] selectionArgs = {contactFilter, currency == null ? "%" : currency, debtor > 1 ? "%" : String.valueOf(debtor), settled > 1 ? "%" : String.valueOf(settled)};
        try {
            cursorWrapper = new DebtCursor(((SQLiteDatabase)delegate).rawQuery("SELECT currency, TOTAL(CASE WHEN debtor= '1' THEN amount_owed +  IFNULL(a.total_paid,0.0) ELSE (amount_owed +  IFNULL(a.total_paid,0.0) )*-1.0 END)  FROM debts LEFT JOIN (SELECT debt_id_fk, TOTAL(amount) AS total_paid FROM payments GROUP BY debt_id_fk) a ON uuid = a.debt_id_fk WHERE contact_uuid LIKE ? AND currency LIKE ? AND debtor LIKE ? AND settled LIKE ?  GROUP BY currency", selectionArgs));
            if (cursorWrapper.getCount() > 0) {
                cursorWrapper.moveToFirst();
                while (!cursorWrapper.isAfterLast()) {
                    balances.add(cursorWrapper.getBalance());
                    cursorWrapper.moveToNext();
                }
            }
        } catch (SQLiteException e) {
            // a failed query yields the balances read so far
        } finally {
            if (cursorWrapper != null) {
                cursorWrapper.close();
            }
        }
        return balances;
    }


    /**
     * Needs the Context delegate from mode 8. Returns the directory, creating it with its parents
     * when missing, or logs and returns null when it cannot be created.
     */
    public File getCrashlyticsDirectory() {
        File file = new File(((Context)delegate).getFilesDir(), ".com.google.firebase.crashlytics");
        if (!file.exists() && !file.mkdirs()) {
            Log.w("FirebaseCrashlytics", "Couldn't create file", null);
            return null;
        }
        return file;
    }



    /**
     * The returned set is a read-only view of the delegate set, not a copy, so later additions
     * show through. The delegate must be the set from the no-argument constructor.
     */
    public Set<LibraryVersionInfo> getLibraries() {
        Set<LibraryVersionInfo> unmodifiableSet;
        synchronized ((Set<LibraryVersionInfo>) delegate) {
            unmodifiableSet = Collections.unmodifiableSet((Set<? extends LibraryVersionInfo>) delegate);
        }
        return unmodifiableSet;
    }



    public String getJavaScriptResource() {
        // media_type 0 maps to DISPLAY, 1 to VIDEO, and anything else, including a missing key
        // (-1), to UNKNOWN. The result is null when that constant is MediaType's first and
        // "javascript" otherwise.
        int optInt = ((JSONObject)delegate).optInt("media_type", -1);
        MediaType media_type = optInt != 0 ? optInt != 1 ? MediaType.UNKNOWN : MediaType.VIDEO : MediaType.DISPLAY;
        int ordinal = media_type.ordinal();
        if (ordinal == 0) return null;
        return "javascript";
    }

    /**
     * Version 3 uses SettingsParser(6), and any other version uses DefaultSettingsJsonTransform(8). A missing or
     * non-integer settings_version throws JSONException.
     */
    public Settings parseSettings(JSONObject json) throws JSONException {
        // Requires the SettingsParser delegate, which is passed to whichever parser is chosen.
        return (json.getInt("settings_version") != 3 ? new DefaultSettingsJsonTransform<>(8) : new SettingsParser(6)).parse((SettingsParser) delegate, json);
    }

    /**
     * Inserts or replaces the debt row, then rebuilds namePivot so contact balances include it. A
     * rowId of -1 leaves _id out, so SQLite assigns one.
     */
    public void saveDebt(Debt debt) {
        ContentValues values = new ContentValues();
        if (debt.rowId != -1) {
            values.put("_id", debt.rowId);
        }
        values.put("uuid", debt.uuid.toString());
        UUID uuid = debt.contactUuid;
        Long closedTime = null;
        // A null contact, due date or closed date is stored as SQL NULL, and dates are stored as
        // the epoch milliseconds from getTime.
        values.put("contact_uuid", uuid != null ? uuid.toString() : null);
        values.put("description", debt.description);
        values.put("currency", debt.currency);
        values.put("amount_owed", debt.amountOwed);
        values.put("date_incurred", debt.createdDate.getTime());
        Date date = debt.dueDate;
        values.put("date_due", date != null ? date.getTime() : null);
        values.put("event_id", debt.eventId);
        Date date2 = debt.settledDate;
        if (date2 != null) {
            closedTime = date2.getTime();
        }
        values.put("date_closed", closedTime);
        // The flags are stored as the strings "1" and "0". These are what the LIKE filters and the
        // pivot's debtor = '1' and settled = '0' tests compare against.
        values.put("debtor", debt.debtor ? "1" : "0");
        values.put("settled", !debt.settled ? "0" : "1");
        ((SQLiteDatabase)delegate).replace("debts", null, values);
        rebuildNamePivot();
    }




    /**
     * Inserts or replaces one payment row keyed by the record's own UUID. uuid, debtId and date
     * must be non-null, since toString and getTime are called on them. namePivot is not rebuilt
     * here.
     */
    public void savePayment(Record record) {
        ContentValues values = new ContentValues();
        values.put("payment_id", record.uuid.toString());
        values.put("debt_id_fk", record.debtId.toString());
        values.put("payment_date", record.date.getTime());
        values.put("amount", record.amount);
        values.put("description", record.description);
        values.put("type", record.type);
        ((SQLiteDatabase)delegate).replace("payments", null, values);
    }


    /**
     * A null delegate throws NullPointerException, and a null scale type is ignored. The type is
     * wrapped in an ObjectWrapper for the delegate, and a RemoteException is logged rather than
     * thrown.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
        Objects.requireNonNull((MediaViewDelegate) delegate);
        if (scaleType != null) {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                ((MediaViewDelegate) delegate).setImageScaleType(new ObjectWrapper<>(scaleType));
            } catch (RemoteException e) {
                Logger.error("Unable to call setMediaViewImageScaleType on delegate", e);
            }
        }
    }


    /**
     * Clears namePivot and refills it from unsettled debts, one row per contact and currency.
     * owed_to_me totals the debtor '1' rows, owed_by_me totals the debtor '0' rows, and
     * amount_difference is the first minus the second; each amount is amount_owed plus that debt's
     * payment total. Example: a '1' debt of 100 and a '0' debt of 40 give 100, 40 and 60.
     */
    public void rebuildNamePivot() {
        ((SQLiteDatabase)delegate).execSQL("delete from namePivot");
        ((SQLiteDatabase)delegate).execSQL("insert into namePivot(contact_uuid_fk,currency,amount_owed_to_me,amount_owed_by_me,amount_difference) SELECT contact_uuid, currency, TOTAL(CASE WHEN debtor= '1' THEN amount_owed +  IFNULL(a.total_paid,0) END), TOTAL(CASE WHEN debtor= '0' THEN amount_owed +  IFNULL(a.total_paid,0) END), TOTAL(CASE WHEN debtor= '1' THEN amount_owed +  IFNULL(a.total_paid,0) ELSE (amount_owed +  IFNULL(a.total_paid,0) )*-1 END) FROM debts LEFT JOIN (SELECT debt_id_fk, TOTAL(amount) AS total_paid FROM payments GROUP BY debt_id_fk) a ON uuid = a.debt_id_fk WHERE settled = '0' GROUP BY contact_uuid,currency");

    }
}
