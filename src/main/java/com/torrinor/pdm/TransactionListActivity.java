/*
 * Shows the payments recorded against one debt and the debt's balance after them. The activity
 * hands its intent extras to the fragment, which reads the debt id, amount owed and currency in
 * onCreate and builds the list in onCreateView. Tapping a row or the add button opens
 * TransactionDialog with the fragment as its target. An OK result stores the payment, rebuilds the
 * contact totals and reloads the list. Every reload sets the activity result to the current
 * payments total, so the caller gets the latest total whenever the screen closes.
 */
package com.torrinor.pdm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.UUID;

import app.core.DebtDatabase;
import debts.Record;
import dialogs.TransactionDialog;

/**
 * The payments of one debt with its balance. Payments are added and edited through
 * TransactionDialog; the screen always returns RESULT_OK with the new payments total.
 */
public class TransactionListActivity extends SingleFragmentActivity {

    @Override
    public Fragment createFragment() {
        TransactionListFragment fragment = new TransactionListFragment();
        // If the intent has no extras, the arguments are null and requireArguments in onCreate
        // throws.
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }

    public static class TransactionListFragment extends Fragment {

        public UUID debtId;
        public BigDecimal amountOwed;
        public NumberFormat currencyFormat;
        /**
         * Kept in the same order as the adapter's lines, so a clicked position indexes both.
         */
        public ArrayList<Record> payments = new ArrayList<>();
        public ArrayAdapter<String> adapter;
        public TextView balanceView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = requireArguments();
            debtId = (UUID) args.getSerializable("com.torrinor.android.PDM.debtID");
            String owed = args.getString("com.torrinor.android.PDM.amount_owed");
            // A missing amount counts as zero; text that is not a decimal makes the BigDecimal
            // constructor throw.
            amountOwed = new BigDecimal(owed == null ? "0" : owed);
            currencyFormat = NumberFormat.getCurrencyInstance();
            // Currency.getInstance needs an ISO 4217 code; a null or unknown code throws here,
            // before any view exists.
            currencyFormat.setCurrency(Currency.getInstance(args.getString("com.torrinor.android.PDM.currency")));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_transaction_list, container, false);
            balanceView = view.findViewById(R.id.transaction_list_balance);
            ListView list = view.findViewById(R.id.transaction_list);
            adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
            list.setAdapter(adapter);
            list.setOnItemClickListener((parent, row, position, id) -> showDialog(payments.get(position)));
            view.findViewById(R.id.transaction_list_add_button).setOnClickListener(v -> showDialog(null));
            // This must run after adapter and balanceView are assigned, because loadPayments
            // writes to both.
            loadPayments();
            return view;
        }

        /** Opens the payment dialog on a payment, or on a new one when null. */
        public void showDialog(Record payment) {
            Bundle args = new Bundle();
            args.putSerializable("com.torrinor.android.pdm.transaction_debtId", debtId);
            args.putSerializable("com.torrinor.android.pdm.transaction_transaction", payment);
            TransactionDialog dialog = new TransactionDialog();
            dialog.setArguments(args);
            // The dialog reports back through this fragment's onActivityResult, using the target
            // set here with request code 0.
            dialog.setTargetFragment(this, 0);
            dialog.show(getParentFragmentManager(), "transactionDialog");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Any result other than OK, such as a dismissed dialog, leaves the database and the
            // list untouched.
            if (resultCode == Activity.RESULT_OK) {
                DebtDatabase debtDb = DebtDatabase.getInstance(requireActivity());
                debtDb.savePayment((Record) data.getSerializableExtra("com.torrinor.android.pdm.transaction_transactionObject"));
                // The contacts' balances include payments.
                debtDb.rebuildNamePivot();
                // Reloading also refreshes the activity result with the new total.
                loadPayments();
            }
        }

        /** Lists the debt's payments, shows the balance and sets the screen's result. */
        public void loadPayments() {
            // Both lists are cleared first, so a reload replaces the rows instead of appending to
            // them.
            payments.clear();
            adapter.clear();
            BigDecimal total = BigDecimal.ZERO;
            SQLiteDatabase db = (SQLiteDatabase) DebtDatabase.getInstance(requireActivity()).delegate;
            // Selects only this debt's rows, oldest payment_date first. Try-with-resources closes
            // the cursor even if a row fails to parse.
            try (Cursor cursor = db.query("payments", null, "debt_id_fk = ?", new String[] {debtId.toString()},
                    null, null, "payment_date")) {
                while (cursor.moveToNext()) {
                    Record payment = new Record();
                    payment.uuid = UUID.fromString(cursor.getString(cursor.getColumnIndexOrThrow("payment_id")));
                    payment.debtId = debtId;
                    payment.date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("payment_date")));
                    payment.amount = cursor.getString(cursor.getColumnIndexOrThrow("amount"));
                    payment.description = cursor.getString(cursor.getColumnIndexOrThrow("description"));
                    payment.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    payments.add(payment);
                    BigDecimal amount = new BigDecimal(payment.amount);
                    // Amounts are stored as text and summed exactly as BigDecimal.
                    total = total.add(amount);
                    adapter.add(DateFormat.format("d MMM yyyy", payment.date) + "   " + currencyFormat.format(amount)
                            + (payment.description == null ? "" : "   " + payment.description));
                }
            }
            // The balance is the amount owed plus the payments total; for example, owed 100.00
            // with payments -30 and -20 gives 100.00 + -50 = 50.00, formatted in the debt's
            // currency.
            balanceView.setText(getString(R.string.transaction_list_balance) + " " + currencyFormat.format(amountOwed.add(total)));
            // A zero total is sent as "0" whatever its scale, so 0.00 also becomes "0". Other
            // totals use toPlainString, so no exponent appears: 1E+2 is sent as "100".
            String newTotal = total.signum() == 0 ? "0" : total.toPlainString();
            requireActivity().setResult(Activity.RESULT_OK,
                    new Intent().putExtra("com.torrinor.android.PDM.new_total", newTotal));
        }
    }
}
