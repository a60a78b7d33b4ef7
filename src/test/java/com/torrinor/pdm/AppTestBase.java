/*
 * Base for the app's Robolectric tests. Before each test it runs AsyncTask background work inline
 * and takes the application. After each test it closes the shared database and nulls the app's
 * singletons, so the next test builds them fresh. Helpers drain the main looper, poll for a
 * condition, mark the app as paid, and store debts with their contacts through DebtDatabase.
 */
package com.torrinor.pdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

import app.billing.BillingSingleton;
import app.core.DebtDatabase;
import debts.Debt;
import debts.Settings2;
import lock.PinLockManager;

/** Runs the app under Robolectric with its background tasks inline and its singletons fresh per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public Application app;

    @Before
    public void setUpApp() {
        // With the inline executor, an AsyncTask's background work runs on the calling thread
        // during execute.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void resetSingletons() {
        // The connection is closed before the reference is dropped, so each test opens its own
        // connection instead of leaving the previous one open.
        if (DebtDatabase.sharedInstance != null) ((SQLiteDatabase) DebtDatabase.sharedInstance.delegate).close();
        DebtDatabase.sharedInstance = null;
        Settings2.instance = null;
        PinLockManager.instance = null;
        BillingSingleton.instance = null;
        // canShowAd is static and outlives the test, so it is set back to true.
        AppOpenManager.canShowAd = true;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's work until the condition holds, for up to ten seconds. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of a 50 ms sleep make the ten-second limit. When time runs out the loop just
        // ends without failing, so the caller must check the condition itself.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    /** Marks the app as bought, as the billing code stores it. */
    public void setPaid() {
        app.getSharedPreferences("MySettingsFile", 0).edit().putBoolean("adverts", true).commit();
        // Nulling the cached Settings2 makes the next use reread the preference.
        Settings2.instance = null;
    }

    public DebtDatabase db() {
        return DebtDatabase.getInstance(app);
    }

    /** Stores a debt with a new contact of that name (or the existing one) through the app's DAO. */
    public Debt saveDebt(String name, String amount, String currency, boolean owedToMe, boolean settled) {
        DebtDatabase db = db();
        UUID contact = db.findContactUuidByName(name);
        // A contact row is inserted directly only when no contact has this name.
        if (contact == null) {
            contact = UUID.randomUUID();
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("contact_uuid", contact.toString());
            values.put("name", name);
            ((SQLiteDatabase) db.delegate).insert("contacts", null, values);
        }
        Debt debt = new Debt();
        debt.contactUuid = contact;
        debt.contactName = name;
        debt.amountOwed = amount;
        debt.currency = currency;
        debt.debtor = owedToMe;
        debt.settled = settled;
        // Dates each debt from a fixed millisecond base, offset by one day per debt that getDebts
        // returns. With two debts returned, the new one is dated base + 2 × 86,400,000 ms, two
        // days after the base.
        debt.createdDate = new Date(1700000000000L + db.getDebts(null, null, 2, 2, 0, true).size() * 86400000L);
        // A settled debt is closed one day after it was incurred.
        if (settled) debt.settledDate = new Date(debt.createdDate.getTime() + 86400000L);
        db.saveDebt(debt);
        return debt;
    }

    public static BigDecimal money(String value) {
        return new BigDecimal(value);
    }
}
