/*
 * Robolectric tests for the debt lists: the three tabs of DebtListPagerActivity and the
 * per-contact DebtListActivity. Debts are saved through the shared helpers, a screen is opened
 * with its extras, and each list row is flattened by rows() and texts() into one string of its
 * visible texts joined by "|". Tests compare those strings and the total text, then act on the
 * list through rows, spinners, menu items and activity results. Some state is written straight to
 * SQLite through the delegate of db() to set up cases the helpers do not cover.
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import debts.Debt;
import debts.DebtListFragment;
import debts.DebtListFragment2;

public class DebtListsTest extends AppTestBase {

    /**
     * The tab index picks the page; the tests treat 0 as debts owed to me, 1 as debts owed by me
     * and 2 as contacts.
     */
    DebtListPagerActivity openTab(int tab) {
        Intent intent = new Intent(app, DebtListPagerActivity.class).putExtra("com.torrinor.PDM.tab_position", tab);
        DebtListPagerActivity activity = Robolectric.buildActivity(DebtListPagerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Returns the first resumed fragment, relying on only the shown tab being resumed; the pager
     * is read only to report its position if none is.
     */
    static Fragment current(DebtListPagerActivity activity) {
        ViewPager pager = activity.findViewById(R.id.debt_list_pager);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isResumed()) return f;
        }
        throw new AssertionError("no tab shown, pager at " + pager.getCurrentItem());
    }

    /** The texts of a list's rows, a row per entry, its texts joined by "|". */
    static List<String> rows(View root) {
        // The list's rows are read from the RecyclerView's current children after the layout
        // below.
        RecyclerView list = root.findViewById(R.id.recycler_view);
        // RecyclerView creates its row views only during layout, so the list is measured and laid
        // out in a 1000 by 5000 area, tall enough for every row in these tests.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    static String texts(View view) {
        // A hidden TextView contributes "", so fields the row hides do not appear in the joined
        // string.
        if (view instanceof TextView) return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String t = texts(group.getChildAt(i));
                // Empty parts are skipped, so there is never a doubled "|" separator.
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? "|" : "").append(t);
            }
        }
        return sb.toString();
    }

    static String total(Fragment fragment) {
        return ((TextView) fragment.requireView().findViewById(R.id.debt_list_fragment_TotalTextView)).getText().toString();
    }

    /**
     * The hint is the view the fragment shows when its list has no rows.
     */
    static boolean emptyHintShown(Fragment fragment) {
        return fragment.requireView().findViewById(R.id.empty_view_hint).getVisibility() == View.VISIBLE;
    }

    static AlertDialog latestAlert() {
        // Runs pending work first so the dialog opened by the last click exists.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens one contact's list for one currency; debt_state 2 is passed unchanged and the caller
     * chooses the paid state.
     */
    DebtListActivity openContact(Debt debt, int paidState) {
        Intent intent = new Intent(app, DebtListActivity.class)
                .putExtra("com.torrinor.android.PDM.contactID", debt.contactUuid)
                .putExtra("com.torrinor.android.PDM.contactName", debt.contactName)
                .putExtra("com.torrinor.android.PDM.currency", debt.currency)
                .putExtra("com.torrinor.android.PDM.debt_state", 2)
                .putExtra("com.torrinor.android.PDM.paid_state", paidState);
        DebtListActivity activity = Robolectric.buildActivity(DebtListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static DebtListFragment2 list(DebtListActivity activity) {
        // DebtListActivity hosts its list fragment in android.R.id.content, so it is fetched by
        // that id.
        return (DebtListFragment2) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void tabsListOpenDebtsByDirectionWithTheirTotals() {
        saveDebt("Ann", "10", "USD", true, false);
        saveDebt("Bob", "7", "EUR", true, false);
        saveDebt("Ann", "3", "USD", false, false);
        saveDebt("Cid", "100", "USD", true, true);
        Fragment owedToMe = current(openTab(0));
        assertEquals(Arrays.asList("Ann|14 Nov '23|Due|-|$10.00", "Bob|15 Nov '23|Due|-|€7.00"), rows(owedToMe.requireView()));
        // The total joins one amount per currency, so EUR and USD are not added together.
        assertEquals("€7.00, $10.00", total(owedToMe));
        Fragment owedByMe = current(openTab(1));
        assertEquals(Arrays.asList("Ann|16 Nov '23|Due|-|$3.00"), rows(owedByMe.requireView()));
        assertEquals("$3.00", total(owedByMe));
    }

    @Test
    public void contactsTabShowsBalancesAndOpensAContactsDebts() {
        Debt ann = saveDebt("Ann", "10", "USD", true, false);
        saveDebt("Ann", "3", "USD", false, false);
        saveDebt("Bob", "7", "EUR", true, false);
        DebtListPagerActivity pager = openTab(2);
        Fragment contacts = current(pager);
        assertTrue(contacts instanceof DebtListFragment);
        // Each contact row shows owed to me, owed by me and the balance; Ann's balance is 10.00 -
        // 3.00 = $7.00, and Bob's name carries "(EUR)" while Ann's carries no currency.
        assertEquals(Arrays.asList("Ann|10.00|3.00|$7.00", "Bob (EUR)|7.00|0.00|€7.00"), rows(contacts.requireView()));
        assertEquals("€7.00, $7.00", total(contacts));

        RecyclerView recycler = contacts.requireView().findViewById(R.id.recycler_view);
        // Tapping Ann's row starts DebtListActivity with her contact id and currency, which is
        // then started from that same intent.
        recycler.getChildAt(0).performClick();
        Intent intent = shadowOf(pager).getNextStartedActivity();
        assertEquals(DebtListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ann.contactUuid, intent.getSerializableExtra("com.torrinor.android.PDM.contactID"));
        assertEquals("USD", intent.getStringExtra("com.torrinor.android.PDM.currency"));
        DebtListActivity annsDebts = Robolectric.buildActivity(DebtListActivity.class, intent).setup().get();
        idle();
        assertEquals("Ann", annsDebts.getTitle().toString());
        // In the contact's list the direction appears where a name would be, and the total is the
        // balance, $10 - $3 = $7.
        assertEquals(Arrays.asList("Debtors|14 Nov '23|Due|-|$10.00", "Creditors|15 Nov '23|Due|-|$3.00"),
                rows(list(annsDebts).requireView()));
        assertEquals("$7.00", total(list(annsDebts)));
    }

    @Test
    public void aRecycledContactRowDropsThePreviousContactsPhoto() {
        saveDebt("Ann", "10", "USD", true, false);
        saveDebt("Bob", "7", "USD", true, false);
        ContentValues values = new ContentValues();
        // Points Ann's stored image at a framework drawable so her row loads a photo without the
        // contacts app.
        values.put("image_uri", "android.resource://" + app.getPackageName() + "/" + android.R.drawable.ic_menu_camera);
        ((SQLiteDatabase) db().delegate).update("contacts", values, "name = ?", new String[] {"Ann"});
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Fragment contacts = current(openTab(2));
        // Laying out the list creates the row holders that are fetched next.
        rows(contacts.requireView());
        RecyclerView recycler = contacts.requireView().findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder annsRow = recycler.findViewHolderForAdapterPosition(0);
        ImageView photoView = annsRow.itemView.findViewById(R.id.contact_list_item_photoImageView);
        assertNotNull(photoView.getDrawable());
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) recycler.getAdapter()).onBindViewHolder(annsRow, 1);
        assertEquals("Bob|7.00|0.00|$7.00", texts(annsRow.itemView));
        assertNull(photoView.getDrawable());
    }

    @Test
    public void aContactsListKeepsItsNameAsTitleWhenRecreated() {
        Debt ann = saveDebt("Ann", "10", "USD", true, false);
        Intent intent = new Intent(app, DebtListActivity.class)
                .putExtra("com.torrinor.android.PDM.contactID", ann.contactUuid)
                .putExtra("com.torrinor.android.PDM.contactName", "Ann")
                .putExtra("com.torrinor.android.PDM.currency", "USD");
        // recreate() rebuilds the activity as a rotation would; the title must still be the
        // contact's name.
        DebtListActivity rotated = Robolectric.buildActivity(DebtListActivity.class, intent).setup().recreate().get();
        assertEquals("Ann", rotated.getTitle().toString());
    }

    @Test
    public void sortingAndThePaidFilterReorderAndNarrowTheList() {
        saveDebt("Ann", "10", "USD", true, false);
        saveDebt("Bob", "30", "USD", true, false);
        saveDebt("Cid", "20", "USD", true, true);
        DebtListPagerActivity pager = openTab(0);
        Fragment list = current(pager);
        ((Spinner) list.requireView().findViewById(R.id.debt_sortBy_spinner)).setSelection(2);
        ((Spinner) list.requireView().findViewById(R.id.debt_sortAscending_spinner)).setSelection(1);
        idle();
        assertEquals(Arrays.asList("Bob|15 Nov '23|Due|-|$30.00", "Ann|14 Nov '23|Due|-|$10.00"), rows(list.requireView()));

        shadowOf(pager).clickMenuItem(R.id.menu_item_filter_debts);
        AlertDialog filter = latestAlert();
        // Choosing item 1 of the filter dialog shows only paid debts, leaving Cid alone.
        shadowOf(filter.getListView()).performItemClick(1);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<String> paid = rows(list.requireView());
        assertEquals(1, paid.size());
        // The paid row's middle texts are not checked; it must start with name, date and "Paid"
        // and end with amount and "Paid".
        assertTrue(paid.get(0), paid.get(0).startsWith("Cid|16 Nov '23|Paid|"));
        assertTrue(paid.get(0), paid.get(0).endsWith("|$20.00|Paid"));
    }

    @Test
    public void settleAllClosesEveryListedDebtOfTheContact() {
        Debt first = saveDebt("Ann", "10", "USD", true, false);
        // Gives the first debt a calendar event id so the check below can show settling clears it.
        first.eventId = 77;
        db().saveDebt(first);
        saveDebt("Ann", "4", "USD", false, false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        DebtListActivity activity = openContact(first, 0);
        shadowOf(activity).clickMenuItem(R.id.menu_item_all_debts_settled);
        // Settle all asks for confirmation; only the positive button goes on.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(rows(list(activity).requireView()).isEmpty());
        assertEquals("$0.00", total(list(activity)));
        assertTrue(emptyHintShown(list(activity)));
        // No open balance is left for Ann in USD, while the closed one nets to zero.
        assertTrue(db().getBalancesByCurrency(first.contactUuid, "USD", 2, 0).isEmpty());
        List<String[]> closed = db().getBalancesByCurrency(first.contactUuid, "USD", 2, 1);
        assertEquals(0, money(closed.get(0)[1]).signum());
        for (Debt debt : db().getDebts(first.contactUuid, "USD", 2, 2, 0, true)) {
            assertTrue(debt.settled);
            assertNull(debt.eventId);
            // For a settled debt the amount and the paid amount cancel, so their sum is zero.
            assertEquals(0, money(debt.amountOwed).add(money(debt.paidAmount)).signum());
        }
    }

    @Test
    public void emptyDatabaseShowsTheEmptyHints() {
        assertTrue(emptyHintShown(current(openTab(0))));
        assertTrue(emptyHintShown(current(openTab(2))));
    }

    @Test
    public void newSavedAndDeletedDebtsUpdateTheList() {
        Debt ann = saveDebt("Ann", "10", "USD", true, false);
        DebtListPagerActivity pager = openTab(0);
        Fragment list = current(pager);
        list.requireView().findViewById(R.id.add_fab).performClick();
        Intent add = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(NewDebtActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.getBooleanExtra("com.torrinor.android.PDM.debtor", false));
        // The new debt is saved directly and handed back as the result, as NewDebtActivity would
        // return it.
        Debt bob = saveDebt("Bob", "5", "USD", true, false);
        shadowOf(pager).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("com.torrinor.PDM.debt_object", bob));
        idle();
        assertEquals(2, rows(list.requireView()).size());

        RecyclerView recycler = list.requireView().findViewById(R.id.recycler_view);
        // The second row is Ann; tapping it starts DebtPagerActivity for her debt id.
        recycler.getChildAt(1).performClick();
        Intent view = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(DebtPagerActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(ann.uuid, view.getSerializableExtra("com.torrinor.PDM.debt_id"));
        // Even a cancelled result carries the debt id and the "-4" transactions, and the list
        // updates Ann's row from them: $10 - $4 = $6.00.
        shadowOf(pager).receiveResult(view, Activity.RESULT_CANCELED, new Intent()
                .putExtra("com.torrinor.PDM.debt_id", ann.uuid).putExtra("com.torrinor.PDM.transactions", "-4"));
        idle();
        assertTrue(rows(list.requireView()).contains("Ann|14 Nov '23|Due|-|$6.00"));
        recycler.getChildAt(1).performClick();
        view = shadowOf(pager).getNextStartedActivityForResult().intent;
        // Result code 1011 with the debt id removes that debt from the list, which leaves only
        // Bob.
        shadowOf(pager).receiveResult(view, 1011, new Intent().putExtra("com.torrinor.PDM.debt_id", ann.uuid));
        idle();
        assertEquals(Arrays.asList("Bob|15 Nov '23|Due|-|$5.00"), rows(list.requireView()));
    }

    @Test
    public void aNewOpenDebtStaysOutOfAPaidOnlyContactList() {
        Debt paid = saveDebt("Ann", "10", "USD", true, true);
        DebtListActivity activity = openContact(paid, 1);
        list(activity).requireView().findViewById(R.id.add_fab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        Debt open = saveDebt("Ann", "5", "USD", true, false);
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("com.torrinor.PDM.debt_object", open));
        idle();
        assertEquals(1, rows(list(activity).requireView()).size());
    }
}
