/*
 * Drives a debt's payments screen through Robolectric and checks what it shows, stores and hands
 * back. Each test saves a debt with the AppTestBase helpers and opens TransactionListActivity with
 * the three extras that open() sets. Payments are entered with enter(), through the dialog that
 * the add button or a row click opens. The screen's result intent carries the signed sum of
 * payments as new_total. The debt screen shows that total on its transaction button and passes it
 * on to the debt lists and the main totals. idle() runs after each step so that posted main-looper
 * work finishes before anything is read.
 */
package com.torrinor.pdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import debts.Debt;

public class PaymentsTest extends AppTestBase {

    TransactionListActivity open(Debt debt) {
        // The amount extra is the debt's amountOwed, and the balance line starts from it: 100
        // shows "Balance $100.00" before any payment.
        Intent intent = new Intent(app, TransactionListActivity.class)
                .putExtra("com.torrinor.android.PDM.currency", debt.currency)
                .putExtra("com.torrinor.android.PDM.debtID", debt.uuid)
                .putExtra("com.torrinor.android.PDM.amount_owed", debt.amountOwed);
        // setup() runs create, start and resume, so the list and the balance are filled before
        // this helper returns; idle() then runs whatever they posted.
        TransactionListActivity activity = Robolectric.buildActivity(TransactionListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Fills the payment dialog and presses OK; returns the dialog. */
    static Dialog enter(String amount, boolean increase) {
        idle();
        // Takes whichever dialog opened last, so the add-button or row click must come just before
        // this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amount_EditText)).setText(amount);
        // The radio button is chosen before OK is pressed, so the saved payment has that sign:
        // decrease takes the amount off the balance and increase adds it (50 + 5 gives 55 in the
        // first test).
        dialog.findViewById(increase ? R.id.increase_RadioButton : R.id.decrease_RadioButton).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
        // The dialog is returned even when OK refused the input, so callers can read the field's
        // error and whether the dialog is still up.
        idle();
        return dialog;
    }

    static String balance(Activity activity) {
        return ((TextView) activity.findViewById(R.id.transaction_list_balance)).getText().toString();
    }

    static String newTotal(Activity activity) {
        // The screen sets RESULT_OK with a total from the moment it opens, so a caller gets "0"
        // even when no payment was made.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("com.torrinor.android.PDM.new_total");
    }

    @Test
    public void paymentsAreAddedEditedAndChangeTheBalance() {
        Debt debt = saveDebt("Ann", "100", "USD", true, false);
        TransactionListActivity activity = open(debt);
        assertEquals("Balance $100.00", balance(activity));
        assertEquals("0", newTotal(activity));
        activity.findViewById(R.id.transaction_list_add_button).performClick();
        enter("30", false);
        activity.findViewById(R.id.transaction_list_add_button).performClick();
        enter("10", false);
        ListView list = activity.findViewById(R.id.transaction_list);
        assertEquals(2, list.getAdapter().getCount());
        // 100 - 30 - 10 = 60, so both decreases were taken off the owed amount.
        assertEquals("Balance $60.00", balance(activity));

        // Row 1 is the 10 payment. Changing it to 20 gives 100 - 30 - 20 = 50, whereas changing
        // the 30 would give 70.
        shadowOf(list).performItemClick(1);
        Dialog edit = enter("20", false);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Balance $50.00", balance(activity));
        // new_total is the signed sum of the payments, -30 + -20 = -50, not the balance.
        assertEquals("-50", newTotal(activity));
        Debt stored = db().getDebts(debt.contactUuid, "USD", 2, 2, 0, true).get(0);
        // The stored paidAmount is compared through money() by value, so its text form does not
        // matter.
        assertEquals(0, money("-50").compareTo(money(stored.paidAmount)));
        // The USD balance is 100 - 50 = 50. Only its start is checked, so the format after the
        // digits is left open.
        assertTrue(db().getBalancesByCurrency(null, "USD", 1, 0).get(0)[1].startsWith("50"));

        activity.findViewById(R.id.transaction_list_add_button).performClick();
        enter("5", true);
        assertEquals("Balance $55.00", balance(activity));
    }

    @Test
    public void anAmountThatIsNotANumberIsRefused() {
        Debt debt = saveDebt("Ann", "100", "USD", true, false);
        TransactionListActivity activity = open(debt);
        // Each of these is refused: letters, empty text, and a point with no digits after it.
        for (String amount : new String[] {"abc", "", "12."}) {
            activity.findViewById(R.id.transaction_list_add_button).performClick();
            Dialog dialog = enter(amount, false);
            assertEquals(activity.getString(R.string.transaction_list_dialog_amount_required_error),
                    ((EditText) dialog.findViewById(R.id.amount_EditText)).getError());
            assertTrue(dialog.isShowing());
            // The dialog stays up after a refused amount, so it is dismissed before the next pass
            // and only one payment dialog is open at a time.
            dialog.dismiss();
        }
        // Nothing refused reached the list or the total.
        assertEquals(0, ((ListView) activity.findViewById(R.id.transaction_list)).getAdapter().getCount());
        assertEquals("0", newTotal(activity));
    }

    @Test
    public void theDebtScreenTakesTheNewTotal() {
        Debt debt = saveDebt("Ann", "100", "USD", true, false);
        DebtPagerActivity screen = Robolectric.buildActivity(DebtPagerActivity.class,
                new Intent(app, DebtPagerActivity.class).putExtra("com.torrinor.PDM.debt_id", debt.uuid)).setup().get();
        idle();
        // a payments screen that hands back no total counts as no payments
        screen.findViewById(R.id.transaction_button).performClick();
        // Answering with an empty intent, which has no new_total extra, must leave the button on
        // its default label.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(screen.getString(R.string.debt_transaction_button),
                ((TextView) screen.findViewById(R.id.transaction_button)).getText().toString());
        screen.findViewById(R.id.transaction_button).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TransactionListActivity.class.getName(), started.getComponent().getClassName());
        // The payments screen is built from the very intent the debt screen started, so it gets
        // the debt's extras as a real start would.
        TransactionListActivity payments = Robolectric.buildActivity(TransactionListActivity.class, started).setup().get();
        idle();
        payments.findViewById(R.id.transaction_list_add_button).performClick();
        enter("100", false);
        // Feeding the payments screen's result back to the debt screen puts the -100 total on its
        // button.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(payments).getResultIntent());
        assertEquals("-100", ((TextView) screen.findViewById(R.id.transaction_button)).getText().toString());
        // Cancelling the debt screen still hands the payments total back under "transactions",
        // with RESULT_CANCELED.
        shadowOf(screen).clickMenuItem(R.id.menu_item_cancel_debt);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals("-100", shadowOf(screen).getResultIntent().getStringExtra("com.torrinor.PDM.transactions"));
    }

    @Test
    public void upOnThePaymentsScreenReturnsTheNewTotal() {
        TransactionListActivity activity = open(saveDebt("Ann", "100", "USD", true, false));
        activity.findViewById(R.id.transaction_list_add_button).performClick();
        enter("30", false);
        // The up (home) item finishes the screen with the same result back gives, here the -30
        // total.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        assertEquals("-30", newTotal(activity));
    }

    @Test
    public void backOnTheDebtScreenHandsItsPaymentsToTheListsAndTotals() {
        saveDebt("Ann", "50", "USD", true, false);
        DebtListPagerActivity lists = Robolectric.buildActivity(DebtListPagerActivity.class,
                new Intent(app, DebtListPagerActivity.class).putExtra("com.torrinor.PDM.tab_position", 0)).setup().get();
        idle();
        Fragment list = DebtListsTest.current(lists);
        DebtListsTest.rows(list.requireView());
        ((RecyclerView) list.requireView().findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The row click starts the debt screen for a result. This intent builds that screen and is
        // later used to answer the lists.
        Intent view = shadowOf(lists).getNextStartedActivityForResult().intent;
        DebtPagerActivity screen = Robolectric.buildActivity(DebtPagerActivity.class, view).setup().get();
        idle();
        screen.findViewById(R.id.transaction_button).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        TransactionListActivity payments = Robolectric.buildActivity(TransactionListActivity.class, started).setup().get();
        idle();
        payments.findViewById(R.id.transaction_list_add_button).performClick();
        enter("20", false);
        payments.onBackPressed();
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(payments).getResultIntent());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The debt screen's own result code and intent are passed through unchanged, so the lists
        // get whatever back produced.
        shadowOf(lists).receiveResult(view, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // 50 - 20 = 30 shows on the row and in the list total.
        assertEquals(Arrays.asList("Ann|14 Nov '23|Due|-|$30.00"), DebtListsTest.rows(list.requireView()));
        assertEquals("$30.00", DebtListsTest.total(list));
        // A freshly built main screen reads its totals from stored data, so $30.00 here shows the
        // payment was saved and not only passed along.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals("$30.00", MainScreenTest.text(main, R.id.main_totalOwedToMe_textView));
    }
}
