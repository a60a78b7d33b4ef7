/*
 * Shows a single debt, either as a read-only summary or as an editable form, and writes the result
 * back to DebtDatabase. onCreate either loads the debt by id or builds a new Debt from the
 * arguments. onCreateView then binds each widget, and every listener writes straight into the
 * shared `debt` field. Dialogs and child activities report back through onActivityResult, keyed by
 * the REQUEST_ codes, and permission prompts report back through onRequestPermissionsResult.
 * editMode, isNewDebt and showDebtorDialog decide which menu items are visible, whether the views
 * are enabled and whether the debtor/creditor picker appears. Saving or settling creates, moves or
 * deletes a device calendar event whose id is kept in debt.eventId, then finishes the activity
 * with a result that carries the debt.
 */
package debts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torrinor.pdm.AppOpenManager;
import com.torrinor.pdm.TransactionListActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import contacts.ContactEntry;
import database.DebtCursor;
import app.core.DebtDatabase;
import dialogs.DatePickerDialog;
import dialogs.ListPickerDialog;
import dialogs.MessageDialog;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The debt fragment has two modes:
 * <p>
 * Edit Mode allows user to enter/modify details about a new or existing debt
 * View Mode is a read-only screen for reviewing details about a debt
 * <p>
 * The menu is different depending on edit mode.
 */
public class DebtFragment extends Fragment {

    /**
     * Request codes handed to setTargetFragment or startActivityForResult. onActivityResult tells
     * the callers apart only by these values, so each must stay distinct from every other code in
     * this list.
     */
    private static final int REQUEST_DATE_INCURRED = 0;
    private static final int REQUEST_DUE_DATE = 1;
    private static final int REQUEST_DELETE_DEBT = 2;
    private static final int REQUEST_CONTACT = 3;
    private static final int REQUEST_SETTLE_DEBT = 4;
    private static final int REQUEST_DEBTOR_CREDITOR = 5;
    private static final int REQUEST_ALL_TRANSACTIONS = 1008;
    private static final int REQUEST_SETTLE_DIALOG = 1009;

    /**
     * Permission request codes. onRequestPermissionsResult matches on them; they are kept apart
     * from the activity request codes above.
     */
    private static final int PERMISSION_ACCESS_CALENDAR = 1006;
    private static final int PERMISSION_READ_CONTACTS = 1007;

    /**
     * The working copy of the debt. Every widget listener mutates it in place, onSaveInstanceState
     * parcels it, and saveDebt or settleDebt persists it and returns it to the caller.
     */
    public Debt debt;
    public AutoCompleteTextView nameField;
    public EditText amountField;
    public CheckBox settledCheckBox;
    public Button dateIncurredButton;
    public Button dateDueButton;
    public CheckBox addCalendarEventCheckBox;
    public ImageButton addContactButton;
    public RadioGroup statusRadioGroup;
    public Button transactionButton;
    /**
     * Parallel arrays: the spinner lists currencyNames, and a selected position is mapped back
     * through currencyCodes, so both arrays must have the same order and length.
     */
    public String[] currencyCodes;
    public String[] currencyNames;
    /**
     * Read from Settings2 in onCreate. saveDebt uses it as the number of minutes before the event
     * start at which the calendar reminder fires.
     */
    public int reminderMinutes;
    public FloatingActionButton settleFab;
    /**
     * True only when no debt id was passed in. It hides the delete item, leaves the amount field
     * empty and picks which field gets focus first.
     */
    public boolean isNewDebt;
    public boolean editMode;
    /**
     * Set when a new debt is opened for a known contact. onViewCreated clears it before showing
     * the picker, and the cleared value is saved in state, so the picker appears at most once.
     */
    public boolean showDebtorDialog;
    /**
     * Set once the payment list returns RESULT_OK. On cancel it makes the result intent carry the
     * debt id and paid total instead of an empty cancel.
     */
    public boolean hasTransactionChanges;
    public NumberFormat numberFormat;
    /**
     * Filled on the main thread by ContactNameLoader.onPostExecute and used as the auto-complete
     * source for nameField.
     */
    public ArrayList<String> contactNames;

    /**
     * Packs the arguments that onCreate unpacks. The settled parameter is stored under the
     * "debtor" key, and onCreate reads that key back as the initial debt.debtor of a new debt.
     */
    public static DebtFragment newInstance(UUID debtId, UUID contactId, String currency, boolean settled) {

        Bundle args = new Bundle();
        args.putSerializable("com.torrinor.PDM.debt_id", debtId);
        args.putSerializable("com.torrinor.PDM.contactID", contactId);
        args.putString("com.torrinor.PDM.currency", currency);
        args.putBoolean("com.torrinor.PDM.debtor", settled);

        DebtFragment fragment = new DebtFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each branch acts only on RESULT_OK, except the settle-dialog branch, which also reacts
        // to RESULT_CANCELED.
        if (requestCode == REQUEST_DATE_INCURRED) {

            if (resultCode == Activity.RESULT_OK) {

                // The date picker returns the chosen date under this extra.
                Date date = (Date) data.getSerializableExtra("com.torrinor.android.pdm.date");
                Date dueDate = debt.dueDate;

                // A date incurred later than an existing due date is refused with an error dialog,
                // and neither the debt nor the button changes. after is strict, so with a due date
                // of 10 March, picking 10 March is accepted and picking 12 March is refused.
                if (dueDate != null && date.after(dueDate)) {

                    MessageDialog messageDialog = MessageDialog.newInstance(
                            com.torrinor.pdm.R.string.ok,
                            null,
                            com.torrinor.pdm.R.string.debt_dialog_date_incurred_error,
                            com.torrinor.pdm.R.string.error,
                            android.R.drawable.ic_dialog_alert);
                    messageDialog.show(
                            requireActivity().getSupportFragmentManager(),
                            "dateErrorDialog");
                } else {

                    debt.createdDate = date;
                    dateIncurredButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", date).toString());
                }
            }

        } else if (requestCode == REQUEST_DUE_DATE) {

            if (resultCode == Activity.RESULT_OK) {

                Date date = (Date) data.getSerializableExtra("com.torrinor.android.pdm.date");

                // The due date cannot fall before the date incurred. before is strict, so the same
                // day is allowed, and a refused date leaves debt.dueDate and the button text as
                // they were.
                if (date.before(debt.createdDate)) {

                    MessageDialog messageDialog = MessageDialog.newInstance(
                            com.torrinor.pdm.R.string.ok,
                            null,
                            com.torrinor.pdm.R.string.debt_dialog_date_due_error,
                            com.torrinor.pdm.R.string.error,
                            android.R.drawable.ic_dialog_alert);
                            messageDialog.show(
                                    requireActivity().getSupportFragmentManager(),
                                    "dateErrorDialog");
                } else {

                    debt.dueDate = date;
                    dateDueButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", debt.dueDate).toString());
                }
            }

        } else if (requestCode == REQUEST_DELETE_DEBT) {

            if (resultCode == Activity.RESULT_OK) {

                // The calendar event is removed first, while debt.eventId still refers to it.
                deleteCalendarEvent();

                // Delete the debt, then clean up its contact and payments.
                DebtDatabase debtDb = DebtDatabase.getInstance(requireActivity());
                UUID debtId = debt.uuid;
                UUID contactId = debt.contactUuid;
                ((SQLiteDatabase) debtDb.delegate).delete("debts", "uuid = ?", new String[]{debtId.toString()});
                debtDb.deleteContactIfUnused(contactId);
                debtDb.deletePaymentsForDebt(debtId);
                debtDb.rebuildNamePivot();

                Intent intent = new Intent();
                intent.putExtra("com.torrinor.PDM.debt_id", debt.uuid);
                // 1011 is a custom result code, separate from RESULT_OK (-1) and RESULT_CANCELED
                // (0), so the caller receives the deleted debt's id under its own code.
                requireActivity().setResult(1011, intent);

                requireActivity().finish();
            }

        } else if (requestCode == REQUEST_CONTACT) {

            // Reads the display name of the contact chosen in the system picker. A null or empty
            // cursor leaves the name unchanged, and the thumbnail column is projected but not
            // read.
            if (data != null && resultCode == Activity.RESULT_OK) {

                Uri contactUri = data.getData();
                String[] queryField = new String[] {
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI };
                ContentResolver resolver = requireActivity().getContentResolver();
                Cursor cursor = resolver.query(
                        contactUri, queryField, null, null, null);

                if (cursor != null && !(cursor.getCount() == 0)) {

                    cursor.moveToFirst();
                    String contactName = cursor.getString(cursor.getColumnIndex(
                                    ContactsContract.Contacts.DISPLAY_NAME));
                    cursor.close();
                    debt.contactName = contactName;
                    // setText fires the nameField TextWatcher, which stores the trimmed name and
                    // clears debt.contactUuid, so saving later resolves the contact by name.
                    nameField.setText(contactName);
                } else if (cursor != null) {
                    cursor.close();
                }
            }

        } else if (requestCode == REQUEST_DEBTOR_CREDITOR) {

            if (resultCode == Activity.RESULT_OK) {

                // Index 0 of the picker list means "owed to me". A missing extra defaults to 0 as
                // well.
                int choice = data.getIntExtra("com.torrinor.android.pdm.list_choice", 0);
                debt.debtor = (choice == 0);
                // For example, choice 1 gives debtor false and checks the owed-by-me button. The
                // radio listener then writes the same value back to debt.debtor.
                statusRadioGroup.check(debt.debtor ? com.torrinor.pdm.R.id.debt_owedToMeRadioButton : com.torrinor.pdm.R.id.debt_owedByMeRadioButton);
            }

        } else if (requestCode == REQUEST_SETTLE_DEBT) {

            if (resultCode == Activity.RESULT_OK) {

                settleDebt();
            }

        } else if (requestCode == REQUEST_ALL_TRANSACTIONS) {

            if (resultCode == Activity.RESULT_OK) {

                hasTransactionChanges = true;
                // The payment list returns its new total of payments as a string.
                String newTotal = data.getStringExtra("com.torrinor.android.PDM.new_total");
                // A missing total counts as no payments, so the button shows its default label and
                // the sums below and on saving read 0.
                if (newTotal == null) {
                    newTotal = "0";
                }
                debt.paidAmount = newTotal;

                // A non-zero total is shown on the button as the raw returned string; a zero total
                // restores the default label from resources.
                if (newTotal!= null && !newTotal.equals("0")) {

                    transactionButton.setText(newTotal);
                } else {

                    transactionButton.setText(com.torrinor.pdm.R.string.debt_transaction_button);
                }

                // Set the settledCheckBox to false if all the numbers don't add up to 0.
                if (debt.amountOwed == null || (new BigDecimal(debt.amountOwed).add(new BigDecimal(newTotal)).compareTo(new BigDecimal(0)) != 0)) {

                    settledCheckBox.setChecked(false);
                }
                Toast toast = Toast.makeText(requireActivity(), com.torrinor.pdm.R.string.saved, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        } else if (requestCode == REQUEST_SETTLE_DIALOG) {

            // The zero-balance prompt: OK settles and closes the debt, and the negative answer
            // saves it unsettled. Any other result code does nothing.
            if (resultCode == Activity.RESULT_OK) {

                settleDebt();
            } else if (resultCode == Activity.RESULT_CANCELED) {

                saveDebt();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Settings2 supplies the default currency and reminder minutes. The currency default
        // applies when there are no arguments or no currency argument.
        Settings2 settings = Settings2.getInstance(requireActivity());
        String currency = settings.currency;
        UUID debtId = null;
        UUID contactId = null;
        // Without arguments the new debt defaults to debtor = true, meaning owed to me.
        boolean settled = true;

        Bundle args = getArguments();
        if (args != null) {

            debtId = (UUID) args.getSerializable("com.torrinor.PDM.debt_id");
            contactId = (UUID) getArguments().getSerializable("com.torrinor.PDM.contactID");
            currency = getArguments().getString("com.torrinor.PDM.currency");
            if (currency == null) {
                currency = settings.currency;
            }
            settled = getArguments().getBoolean("com.torrinor.PDM.debtor");
        }

        // No debt id means a new debt, which always opens in edit mode.
        if (debtId == null) {

            isNewDebt = true;
            editMode = true;
            debt = new Debt();
            // A new debt for a known contact takes that contact's uuid and looks up its name in
            // the contacts table; with no row found, the name stays null.
            if (contactId != null) {

                debt.contactUuid = contactId;

                // Look up the contact's name.
                DebtDatabase debtDb = DebtDatabase.getInstance(requireActivity());
                CursorWrapper cursor = new DebtCursor(((SQLiteDatabase) debtDb.delegate)
                        .query("contacts", new String[]{"name"}, "contact_uuid = ?",
                                new String[]{contactId.toString()}, null, null, null));
                String contactName;
                try {
                    contactName = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("name")) : null;
                } finally {
                    cursor.close();
                }
                debt.contactName = contactName;
                // Makes onViewCreated ask whether this contact is the debtor or the creditor.
                showDebtorDialog = true;
            }

            // Set the defaults.
            debt.currency = currency;
            // The flag passed as "settled" to newInstance becomes the debtor side of the new debt.
            debt.debtor = settled;
        } else {

            // Load the debt.
            DebtDatabase debtDb = DebtDatabase.getInstance(requireActivity());
            Debt emptyDebt = new Debt();
            // Joins the debt to its contact and sums its payments. Through the LEFT JOIN and
            // IFNULL, a debt with no payments gets amount 0 and a balance equal to amount_owed.
            // For example, owed 100 with payments of -30 and -20 gives an amount of -50 and a
            // balance of 50. The contacts join is inner, so a debt without a contact row returns
            // no row.
            DebtCursor cursor = new DebtCursor(((SQLiteDatabase) debtDb.delegate)
                    .rawQuery("SELECT debts._id, debts.uuid, debts.contact_uuid, contacts.name, debts.description, debts.currency, debts.amount_owed, IFNULL(a.total,0) AS amount, debts.amount_owed + IFNULL(a.total,0) AS balance, debts.date_incurred, debts.date_due, debts.event_id, debts.date_closed, debts.debtor, debts.settled FROM debts,contacts LEFT JOIN (SELECT debt_id_fk, TOTAL(amount) AS total FROM payments GROUP BY debt_id_fk) a ON uuid = a.debt_id_fk WHERE uuid = ? AND debts.contact_uuid = contacts.contact_uuid",
                            new String[]{debtId.toString()}));
            try {
                // When no row is found, a fresh empty Debt is used rather than null.
                debt = cursor.moveToFirst() ? cursor.getDebt() : emptyDebt;
            } finally {
                cursor.close();
            }
        }

        // Saved state replaces the loaded or new debt, so unsaved edits survive recreation.
        // isNewDebt is not saved; it is worked out again from the arguments above.
        if (savedInstanceState != null) {

            // Restore the state saved before a configuration change.
            debt = savedInstanceState.getParcelable("com.torrinor.android.PDM.curDebt");
            editMode = savedInstanceState.getBoolean("com.torrinor.android.PDM.curEditDebt");
            showDebtorDialog = savedInstanceState.getBoolean("com.torrinor.android.PDM.curDebtorDialog");
            hasTransactionChanges = savedInstanceState.getBoolean("com.torrinor.android.PDM.curTransaction");
        }
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        currencyCodes = CurrencyList.getInstance().codes;
        currencyNames = CurrencyList.getInstance().symbols;
        reminderMinutes = settings.reminderMinutes;
        // Formats the paid total shown on the transaction button in the device locale.
        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(com.torrinor.pdm.R.menu.fragment_debt_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(com.torrinor.pdm.R.layout.fragment_debt, container, false);

        LinearLayout layout = (LinearLayout) v.findViewById(com.torrinor.pdm.R.id.debt_fragment_layout);

        // Radio group to set if this debt is owed to/by me.
        statusRadioGroup = (RadioGroup) v.findViewById(com.torrinor.pdm.R.id.debt_StatusRadioGroup);
        // Owed-by-me is the default, and owed-to-me is checked when debt.debtor is true.
        int checkedButtonId = com.torrinor.pdm.R.id.debt_owedByMeRadioButton;
        if (debt.debtor) checkedButtonId = com.torrinor.pdm.R.id.debt_owedToMeRadioButton;
        statusRadioGroup.check(checkedButtonId);
        // The listener is attached after the initial check, so setting up the view does not write
        // to the debt.
        statusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Set to true if owed to me.
                debt.debtor = checkedId == com.torrinor.pdm.R.id.debt_owedToMeRadioButton;
            }
        });

        // CheckBox to set this debt as paid (closed).
        settledCheckBox = (CheckBox) v.findViewById(com.torrinor.pdm.R.id.fragment_debt_checkBox_isSettled);
        // The checkbox reflects debt.settled, which marks the debt as closed. The value is set
        // before the listener is attached.
        settledCheckBox.setChecked(debt.settled);
        settledCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                debt.settled = isChecked;
            }
        });

        // A button that shows all the payments in a separate activity.
        transactionButton = (Button) v.findViewById(com.torrinor.pdm.R.id.transaction_button);
        // A null or "0" paid amount keeps the layout's default label.
        String paidAmount = debt.paidAmount;

        if (paidAmount != null && !paidAmount.equals("0")) {

            // paidAmount must be a numeric string here, because the BigDecimal constructor throws
            // NumberFormatException otherwise.
            transactionButton.setText(numberFormat.format(new BigDecimal(paidAmount)));
        }
        transactionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the payment list with the currency, the debt id and the amount owed. The
                // list reports its new total back through REQUEST_ALL_TRANSACTIONS.
                Intent intent = new Intent(requireActivity(), TransactionListActivity.class);
                intent.putExtra("com.torrinor.android.PDM.currency", debt.currency);
                intent.putExtra("com.torrinor.android.PDM.debtID", debt.uuid);
                // debt.amountOwed holds the amount owed text, the same value the amount field
                // edits.
                intent.putExtra("com.torrinor.android.PDM.amount_owed", debt.amountOwed);
                startActivityForResult(intent, REQUEST_ALL_TRANSACTIONS);
            }
        });

        // Get the names of all contacts in the database so they are available for auto complete in the debt name field.
        nameField = (AutoCompleteTextView) v.findViewById(com.torrinor.pdm.R.id.name);
        // Loads the contact names off the main thread. The adapter is attached later, and only if
        // the fragment is still added by then.
        new ContactNameLoader(this).execute();
        // The existing name is set before the TextWatcher is attached, so loading it does not
        // clear debt.contactUuid.
        nameField.setText(debt.contactName);
        nameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This space intentionally left blank
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                debt.contactName = s.toString().trim();
                // Any edit to the name drops the linked contact uuid, so on save the contact is
                // found or created by the typed name.
                debt.contactUuid = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This space intentionally left blank
            }
        });

        EditText descriptionField = (EditText) v.findViewById(com.torrinor.pdm.R.id.description);
        descriptionField.setText(debt.description);
        descriptionField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This space intentionally left blank
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                debt.description = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This space intentionally left blank
            }
        });

        Spinner currencySpinner = (Spinner) v.findViewById(com.torrinor.pdm.R.id.currency_spinner);
        ArrayAdapter<String> currencyAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, currencyNames);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(currencyAdapter);
        // The spinner was built from currencyNames, so the index of the debt's code in
        // currencyCodes is also its position in the spinner.
        int pos = Arrays.asList(currencyCodes).indexOf(debt.currency);
        currencySpinner.setSelection(pos);
        // In view mode the spinner is disabled; enableEditing turns it back on along with every
        // other view in the layout.
        if (!editMode) {
            currencySpinner.setEnabled(false);
        }
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                debt.currency = currencyCodes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // This space intentionally left blank
            }
        });

        amountField = (EditText) v.findViewById(com.torrinor.pdm.R.id.amount_owed_EditText);
        // A new debt starts with an empty amount field, and an existing one shows its stored
        // amount.
        if (!isNewDebt) {
            amountField.setText(debt.amountOwed);
        }
        amountField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This space intentionally left blank
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field is stored as "0", so later BigDecimal parsing never sees "". For
                // example, clearing the field stores "0", which passes the save check as a zero
                // amount, while "12.5" is stored as typed.
                debt.amountOwed = (s.toString().length() == 0) ? "0" : s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This space intentionally left blank
            }
        });

        dateIncurredButton = (Button) v.findViewById(com.torrinor.pdm.R.id.date_incurred);
        dateIncurredButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", debt.createdDate).toString());
        dateIncurredButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The picker opens on the current date incurred, and the chosen date returns
                // through onActivityResult with REQUEST_DATE_INCURRED.
                Date date = debt.createdDate;
                Bundle args = new Bundle();
                args.putSerializable("com.torrinor.android.pdm.date", date);
                DatePickerDialog dialog = new DatePickerDialog();
                dialog.setArguments(args);
                dialog.setTargetFragment(DebtFragment.this, REQUEST_DATE_INCURRED);
                dialog.show(requireActivity().getSupportFragmentManager(), "datePickerDialog");
            }
        });

        dateDueButton = (Button) v.findViewById(com.torrinor.pdm.R.id.date_due);
        if (debt.dueDate != null) {

            dateDueButton.setText(DateFormat.format("EEEE, MMMM dd, yyyy", debt.dueDate).toString());
        }
        dateDueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // On API 23 and up, the calendar permissions are requested first.
                // onRequestPermissionsResult then opens the picker whatever the user answered.
                if (Build.VERSION.SDK_INT >= 23) {

                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, PERMISSION_ACCESS_CALENDAR);
                        return;
                    }
                }
                showDueDatePicker();
            }
        });

        addContactButton = (ImageButton) v.findViewById(com.torrinor.pdm.R.id.debt_add_contact);
        final Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Stays disabled until enableEditing turns it on.
        addContactButton.setEnabled(false);
        addContactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Without the contacts permission, the permission is requested instead. The picker
                // is then opened from onRequestPermissionsResult on grant.
                if(Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_READ_CONTACTS);
                    return;
                }
                AppOpenManager.canShowAd = false;
                startActivityForResult(pickContact, REQUEST_CONTACT);
            }
        });

        settleFab = (FloatingActionButton) v.findViewById(com.torrinor.pdm.R.id.settle_debt_fab);
        // The settle button shows only in view mode and only for an unsettled debt.
        if (editMode || debt.settled) {

            settleFab.hide();
        } else {
            settleFab.show();
        }
        settleFab.setOnClickListener(new FloatingActionButton.OnClickListener() {

            @Override
            public void onClick(View v) {

                MessageDialog messageDialog = MessageDialog.newInstance(
                        com.torrinor.pdm.R.string.yes,
                        com.torrinor.pdm.R.string.cancel,
                        com.torrinor.pdm.R.string.debt_dialog_debt_paid,
                        null,
                        null);
                // A "yes" returns RESULT_OK under REQUEST_SETTLE_DEBT, which calls settleDebt.
                messageDialog.setTargetFragment(DebtFragment.this, REQUEST_SETTLE_DEBT);
                messageDialog.show(
                        requireActivity().getSupportFragmentManager(),
                        "closeDebtDialog");
            }
        });

        addCalendarEventCheckBox = (CheckBox) v.findViewById(com.torrinor.pdm.R.id.fragment_debt_checkBox_addCalendarEvent);

        // New debts, and views restored in edit mode, get all their views enabled immediately.
        if (editMode) {

            enableEditing(layout);
        }

        // A new debt with a prefilled contact name starts in the amount field; otherwise it starts
        // in the name field.
        if (isNewDebt && debt.contactName != null) {

            amountField.requestFocus();
        } else if (isNewDebt) {

            nameField.requestFocus();
        }

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Home and cancel behave the same: finish with RESULT_CANCELED. After payment changes,
            // the intent also carries the debt id and current paid total.
            case android.R.id.home:
            case com.torrinor.pdm.R.id.menu_item_cancel_debt:

                if (hasTransactionChanges) {
                    Intent intent = new Intent();
                    intent.putExtra("com.torrinor.PDM.debt_id", debt.uuid);
                    intent.putExtra("com.torrinor.PDM.transactions", debt.paidAmount);
                    requireActivity().setResult(Activity.RESULT_CANCELED, intent);
                } else {
                    requireActivity().setResult(Activity.RESULT_CANCELED);
                }
                requireActivity().finish();

                return true;

            case com.torrinor.pdm.R.id.menu_item_save_debt:

                // An empty or null name fails validation. The name was already trimmed by its
                // TextWatcher, so a name of only spaces fails too.
                boolean nameIsInvalid = debt.contactName == null || (debt.contactName.length() == 0);
                // The pattern accepts optional digits, at most one point, and at least one
                // trailing digit. "12", ".5" and "12.50" pass; "12.", "-3", "1,000" and "" fail.
                boolean amountIsInvalid = debt.amountOwed == null || !debt.amountOwed.matches("^\\d*\\.?\\d+$");

                if (nameIsInvalid || amountIsInvalid) {

                    // Passing null clears any earlier error on a field that is now valid, and
                    // focus goes to the first invalid field.
                    nameField.setError(nameIsInvalid ? getResources().getString(com.torrinor.pdm.R.string.debt_name_required_error) : null);
                    amountField.setError(amountIsInvalid ? getResources().getString(com.torrinor.pdm.R.string.debt_amount_required_error) : null);
                    if (nameIsInvalid) {

                        nameField.requestFocus();
                    } else {

                        amountField.requestFocus();
                    }
                } else {

                    // New debt: check if there is an existing contact with this name.
                    // If not, create a new one in the DebtDatabase and get the UUID.
                    if (debt.contactUuid == null) {

                        DebtDatabase debtDb = DebtDatabase.getInstance(requireActivity());
                        UUID existingUuid = debtDb.findContactUuidByName(debt.contactName);
                        if (existingUuid == null) {

                            // A new ContactEntry supplies the uuid that both the debt and the new
                            // contacts row use.
                            ContactEntry contactEntry = new ContactEntry(1);
                            debt.contactUuid = (UUID) contactEntry.uuid;
                            contactEntry.name = debt.contactName;

                            // With SDK<23, permission is already granted. Get the photo URI.
                            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                String[] projection = {
                                        ContactsContract.Contacts._ID,
                                        ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
                                };
                                String selection = ContactsContract.Data.DISPLAY_NAME + " = ?";
                                String[] selectionArgs = {String.valueOf((String) contactEntry.name)};
                                ContentResolver resolver = requireActivity().getContentResolver();
                                Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, null);
                                if (cursor != null) {
                                    try {
                                        if (cursor.moveToFirst()) {
                                            contactEntry.imageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                            }
                            ContentValues contactValues = new ContentValues();
                            contactValues.put("name", (String) contactEntry.name);
                            contactValues.put("contact_uuid", ((UUID) contactEntry.uuid).toString());
                            contactValues.put("image_uri", (String) contactEntry.imageUri);
                            ((SQLiteDatabase) debtDb.delegate).replace("contacts", null, contactValues);
                        } else {

                            debt.contactUuid = debtDb.findContactUuidByName(debt.contactName);
                        }
                    }

                    // Ask the user whether to settle the debt if its balance is 0.
                    boolean debtBalance = true;

                    // compareTo ignores scale, so "50.00" owed plus "-50" paid counts as a zero
                    // balance, while "50" plus "-20" does not.
                    if ((new BigDecimal(debt.amountOwed).add(new BigDecimal(debt.paidAmount)).compareTo(new BigDecimal(0))) != 0) {
                        debtBalance = false;
                    }

                    // A checked settled box settles immediately without a prompt. Otherwise a zero
                    // balance asks first, through REQUEST_SETTLE_DIALOG, and any other balance is
                    // saved directly.
                    if (debt.settled) {

                        // Set the database field to show this debt is paid or archived.
                        settleDebt();
                    } else if (debtBalance) {

                        MessageDialog messageDialog = MessageDialog.newInstance(
                                com.torrinor.pdm.R.string.ok,
                                com.torrinor.pdm.R.string.no,
                                com.torrinor.pdm.R.string.debt_dialog_balance_zero,
                                null,
                                null);
                        messageDialog.setTargetFragment(this, REQUEST_SETTLE_DIALOG);
                        messageDialog.show(
                                requireActivity().getSupportFragmentManager(),
                                "balanceZeroDialog");
                    } else {

                        saveDebt();
                    }
                }
                return true;

            case com.torrinor.pdm.R.id.menu_item_edit_debt:

                // invalidateOptionsMenu reruns onPrepareOptionsMenu, which swaps the view-mode
                // items for save, cancel and delete.
                editMode = true;
                requireActivity().invalidateOptionsMenu();
                LinearLayout layout = (LinearLayout) requireView().findViewById(
                        com.torrinor.pdm.R.id.debt_fragment_layout);
                enableEditing(layout);
                return true;

            case com.torrinor.pdm.R.id.menu_item_delete_debt:

                // A confirmed delete returns RESULT_OK under REQUEST_DELETE_DEBT, which removes
                // the event, the debt, its payments and possibly its contact.
                MessageDialog messageDialog = MessageDialog.newInstance(
                        com.torrinor.pdm.R.string.ok,
                        com.torrinor.pdm.R.string.cancel,
                        com.torrinor.pdm.R.string.debt_dialog_delete_debt,
                        com.torrinor.pdm.R.string.warning,
                        android.R.drawable.ic_dialog_alert);
                messageDialog.setTargetFragment(this, REQUEST_DELETE_DEBT);
                messageDialog.show(
                        requireActivity().getSupportFragmentManager(),
                        "deleteDebtDialog");
                return true;

            case com.torrinor.pdm.R.id.menu_item_message:

                Intent messageIntent = new Intent(Intent.ACTION_SEND);
                messageIntent.setType("text/plain");
                String owedByOrTo = getResources().getString(debt.debtor ? com.torrinor.pdm.R.string.message_owed_by : com.torrinor.pdm.R.string.message_owed_to);
                // The amounts in the shared text are formatted in the default locale but with the
                // debt's own currency.
                NumberFormat format = NumberFormat.getCurrencyInstance();
                // The currency code comes from debt.currency. It must be a valid ISO 4217 code or
                // Currency.getInstance throws.
                format.setCurrency(Currency.getInstance(debt.currency));
                String debtNotes = debt.description;
                Date dueDate = debt.dueDate;
                // Without a due date, the text shows the dash string.
                String dueAsString = (dueDate == null)
                        ? getString(com.torrinor.pdm.R.string.dash) :
                        DateFormat.getLongDateFormat(requireActivity()).format(dueDate);
                BigDecimal incurred = new BigDecimal(debt.amountOwed);
                BigDecimal paid = new BigDecimal(debt.paidAmount);
                // The balance is the amount owed plus the paid total. For example, "100" owed with
                // "-30" paid gives a balance of 70.
                BigDecimal balance = incurred.add(paid);

                messageIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        getResources().getString(
                                com.torrinor.pdm.R.string.message_description,
                                this.debt.contactName,
                                owedByOrTo,
                                (debtNotes == null) ? getString(com.torrinor.pdm.R.string.dash) : debtNotes,
                                format.format(incurred),
                                format.format(paid),
                                format.format(balance),
                                DateFormat.getLongDateFormat(requireActivity()).format(this.debt.createdDate),
                                dueAsString
                        ));
                messageIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getResources().getString(com.torrinor.pdm.R.string.message_title));
                startActivity(Intent.createChooser(
                        messageIntent,
                        getResources().getString(com.torrinor.pdm.R.string.main_intent_chooser_title)));
                return true;
        }

        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Edit mode shows save and cancel, and delete only for an existing debt. View mode shows
        // edit, plus message only while the debt is unsettled.
        MenuItem saveDebt = menu.findItem(com.torrinor.pdm.R.id.menu_item_save_debt);
        saveDebt.setVisible(editMode);

        MenuItem cancelDebt = menu.findItem(com.torrinor.pdm.R.id.menu_item_cancel_debt);
        cancelDebt.setVisible(editMode);

        MenuItem deleteDebt = menu.findItem(com.torrinor.pdm.R.id.menu_item_delete_debt);
        deleteDebt.setVisible(!isNewDebt && editMode);

        MenuItem editDebt = menu.findItem(com.torrinor.pdm.R.id.menu_item_edit_debt);
        editDebt.setVisible(!editMode);

        MenuItem message = menu.findItem(com.torrinor.pdm.R.id.menu_item_message);
        message.setVisible(!editMode && !debt.settled);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case PERMISSION_ACCESS_CALENDAR:

                // Show the date picker whether or not permission was granted.
                showDueDatePicker();

                // The warning appears only when exactly two results came back and the first,
                // WRITE_CALENDAR, was denied. The picker was already shown above in any case.
                if (grantResults.length == 2
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    MessageDialog permissionWarningDialog = MessageDialog.newInstance(
                            com.torrinor.pdm.R.string.ok,
                            null,
                            com.torrinor.pdm.R.string.calendar_permission,
                            com.torrinor.pdm.R.string.warning,
                            android.R.drawable.ic_dialog_alert);
                    permissionWarningDialog.show(
                            requireActivity().getSupportFragmentManager(),
                            "calendarAccessDeniedDialog");
                }
                break;

            case PERMISSION_READ_CONTACTS:

                // Permission granted: pick a contact.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT);
                }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // These four keys are the ones onCreate reads back when savedInstanceState is non-null.
        outState.putBoolean("com.torrinor.android.PDM.curEditDebt", editMode);
        outState.putParcelable("com.torrinor.android.PDM.curDebt", debt);
        outState.putBoolean("com.torrinor.android.PDM.curDebtorDialog", showDebtorDialog);
        outState.putBoolean("com.torrinor.android.PDM.curTransaction", hasTransactionChanges);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Ask once whether the contact is the debtor or the creditor.
        if (showDebtorDialog) {

            // The flag is cleared before showing, so a later recreation restores false and does
            // not ask again.
            showDebtorDialog = false;
            ListPickerDialog listDialog = ListPickerDialog.newInstance(
                    com.torrinor.pdm.R.array.debt_dialog_debtor_or_creditor_array,
                    com.torrinor.pdm.R.string.debt_dialog_debtor_or_creditor,
                    0,
                    false);
            listDialog.setTargetFragment(this, REQUEST_DEBTOR_CREDITOR);
            listDialog.show(requireActivity().getSupportFragmentManager(), "debtor_or_creditor");
        }
    }

    // Settle the debt and close it.
    public final void settleDebt() {

        // Marks the debt closed and keeps any settled date it already had.
        debt.settled = true;

        if (debt.settledDate == null) {
            debt.settledDate = new Date();
        }

        // A non-zero balance gets a balancing payment so the total becomes zero. For example, 100
        // owed plus -30 paid leaves 70, which adds a type "1" payment of "-70". 20 owed plus -50
        // paid leaves -30, which adds a type "2" payment of "30".
        BigDecimal incurred = new BigDecimal(debt.amountOwed);
        BigDecimal paid = new BigDecimal(debt.paidAmount);
        // The labelled block lets the switch's default case jump past the payment insert.
        closeOff:
        if (!(incurred.add(paid).compareTo(new BigDecimal(0)) == 0)) {

            String transactionAmount = incurred.add(paid).toString();
            String s;
            String realPayment;

            switch (new BigDecimal(transactionAmount).compareTo(new BigDecimal(0))) {

                // Negative balance.
                case -1:

                    realPayment = "2";
                    // Drops the minus sign, so a negative balance becomes a positive payment
                    // amount.
                    s = transactionAmount.replace("-", "");
                    break;

                // Positive balance.
                case 1:

                    realPayment = "1";
                    // Prefixing '-' turns a positive balance into a negative payment amount of the
                    // same size.
                    s = '-' + transactionAmount;
                    break;

                // The debt is balanced correctly and nothing more needs to happen.
                default:
                    break closeOff;
            }

            // Set a transaction to close off the debt.
            UUID paymentId = UUID.randomUUID();
            UUID debtId = debt.uuid;
            String description = getResources().getString(com.torrinor.pdm.R.string.transaction_list_system_auto_close);
            Date date = new Date();
            DebtDatabase paymentDb = DebtDatabase.getInstance(requireActivity());

            ContentValues cv = new ContentValues();
            {
                cv.put("payment_id", paymentId.toString());
                cv.put("debt_id_fk", debtId.toString());
                cv.put("payment_date", date.getTime());
                cv.put("amount", s);
                cv.put("description", description);
                cv.put("type", realPayment);
            }
            ((SQLiteDatabase) paymentDb.delegate).replace("payments", null, cv);
        }
        // The calendar event is removed and eventId cleared before saving, so the stored debt
        // keeps no reference to a deleted event.
        deleteCalendarEvent();
        debt.eventId = null;
        DebtDatabase debtDb = DebtDatabase.getInstance(requireActivity());
        debtDb.saveDebt(debt);

        Intent result = new Intent();

        // The settled debt returns to the caller with RESULT_OK, and the activity finishes.
        result.putExtra("com.torrinor.PDM.debt_object", debt);
        requireActivity().setResult(Activity.RESULT_OK, result);
        requireActivity().finish();
    }

    public final void deleteCalendarEvent() {

        // Deletes only when an event id is recorded and findCalendarId finds a calendar, which on
        // API 23+ needs READ_CALENDAR. The delete itself also needs WRITE_CALENDAR, and without it
        // nothing is removed.
        if (debt.eventId != null && findCalendarId() != null) {

            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

                Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, debt.eventId);
                requireActivity().getContentResolver().delete(deleteUri, null, null);
            }
        }
    }

    // Iterate over the fragment layout and enable all views.
    public final void enableEditing(ViewGroup viewGroup) {

        // Walks the view tree depth-first and enables every descendant, including nested groups
        // and their children.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {

                child.setEnabled(true);
                enableEditing((ViewGroup) child);
            } else {

                child.setEnabled(true);
            }
        }

        // These fixed settings run after the walk and override it: the contact button is on, the
        // calendar checkbox is off and the settle button is hidden. They rely on the fields set in
        // onCreateView.
        addContactButton.setEnabled(true);
        addCalendarEventCheckBox.setEnabled(false);
        settleFab.hide();
    }

    // Find the last calendar whose account name matches its owner account and return its identifier.
    public final Long findCalendarId() {

        // On API 23+ without READ_CALENDAR, null is returned, so no event is created or deleted.
        if (Build.VERSION.SDK_INT >= 23) {

            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                return null;
            }
        }
        ContentResolver resolver = requireActivity().getContentResolver();
        String[] projection = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT
        };
        Cursor calendars = resolver.query(CalendarContract.Calendars.CONTENT_URI, projection, null, null, null);

        if (calendars == null) return null;

        // A column missing from the cursor keeps the index -1.
        int idColumn = -1, accountNameColumn = -1, ownerAccountColumn = -1;
        try {
            idColumn = calendars.getColumnIndex(projection[0]);
            accountNameColumn = calendars.getColumnIndex(projection[1]);
            ownerAccountColumn = calendars.getColumnIndex(projection[2]);
        } catch (NullPointerException e) {
            // Columns not found stay at -1.
        }

        Long calendarId = null;

        try {
            // Scans every calendar row and overwrites calendarId on each match, so the last
            // matching row in cursor order wins. If no account name equals its owner account, the
            // result is null.
            for (calendars.moveToFirst(); !calendars.isAfterLast(); calendars.moveToNext()) {
                if (calendars.getString(accountNameColumn).equals(calendars.getString(ownerAccountColumn))) {
                    calendarId = Long.valueOf(calendars.getString(idColumn));
                }
            }
        }
        finally {
            calendars.close();
        }

        return calendarId;
    }

    // Create a contextual description for the calendar event.
    public final String buildCalendarEventDescription() {

        String debtor;
        String creditor;

        // When debt.debtor is true the contact is the debtor and "you" is the creditor; when it is
        // false, the roles swap.
        if (debt.debtor) {

            debtor = debt.contactName;
            creditor = getResources().getString(com.torrinor.pdm.R.string.calendar_event_you);
        } else {

            debtor = getResources().getString(com.torrinor.pdm.R.string.calendar_event_you);
            creditor = debt.contactName;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Currency.getInstance throws for a code that isn't a known ISO 4217 code, so
        // debt.currency must hold one.
        format.setCurrency(Currency.getInstance(debt.currency));

        // debt.dueDate is passed to the long date formatter here, so both callers reach this with
        // a due date set.
        return getResources().getString(
                com.torrinor.pdm.R.string.calendar_event_description,
                format.format(new BigDecimal(debt.amountOwed)),
                creditor,
                debtor,
                DateFormat.getLongDateFormat(requireActivity()).format(debt.dueDate)
        );
    }

    // Show the date picker for the due date.
    public final void showDueDatePicker() {

        // Without a due date, the picker opens on today.
        Date date = (debt.dueDate == null) ? new Date() : debt.dueDate;
        Bundle args = new Bundle();
        args.putSerializable("com.torrinor.android.pdm.date", date);
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(this, REQUEST_DUE_DATE);
        dialog.show(requireActivity().getSupportFragmentManager(), "datePickerDialog");
    }

    // Handles the save button.
    public void saveDebt() {

        // Clears settledDate, so a debt saved without settling carries no close date.
        debt.settledDate = null;

        // Create a calendar event if there is a due date and no event yet.
        if (debt.dueDate != null && debt.eventId == null) {

            if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {

                Long calendarId = findCalendarId();
                if (calendarId != null) {

                    // Create an all-day calendar event in UTC for the date on which the payment is due.
                    TimeZone timeZone = TimeZone.getTimeZone("UTC");
                    Calendar beginTime = Calendar.getInstance();
                    beginTime.setTime(debt.dueDate);
                    beginTime.setTimeZone(timeZone);
                    beginTime.set(Calendar.ZONE_OFFSET, 0);
                    beginTime.set(Calendar.HOUR_OF_DAY, 0);
                    beginTime.set(Calendar.AM_PM, 0);
                    beginTime.set(Calendar.HOUR, 0);
                    beginTime.set(Calendar.MINUTE, 0);
                    beginTime.set(Calendar.SECOND, 0);
                    beginTime.set(Calendar.MILLISECOND, 0);
                    long startMillis = beginTime.getTimeInMillis();
                    // The end is exactly one day, 86,400,000 ms, after the start, which spans the
                    // single all-day date.
                    long endMillis = TimeUnit.DAYS.toMillis(1L) + startMillis;

                    ContentResolver contentResolver = requireActivity().getContentResolver();
                    ContentValues values = new ContentValues();
                    {
                        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                        values.put(CalendarContract.Events.DTSTART, startMillis);
                        values.put(CalendarContract.Events.DTEND, endMillis);
                        values.put(CalendarContract.Events.ALL_DAY, "1");
                        values.put(CalendarContract.Events.HAS_ALARM, "1");
                        values.put(CalendarContract.Events.TITLE, getResources().getString(com.torrinor.pdm.R.string.calendar_event_title));
                        values.put(CalendarContract.Events.DESCRIPTION, buildCalendarEventDescription());
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
                        // This one-off event has DTEND set, so DURATION is left null.
                        values.put(CalendarContract.Events.DURATION, (Integer)null);
                    }

                    // Insert the event into the database and get the newly created event ID.
                    Uri eventUri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
                    // The provider returns the new event's URI, and its last path segment is the
                    // numeric event id.
                    String eventID = eventUri.getLastPathSegment();
                    int eventIdAsInt = Integer.parseInt(eventID);

                    // Create a reminder for the calculated event ID.
                    ContentValues reminderValues = new ContentValues();
                    {
                        // The alert reminder fires reminderMinutes before the event start.
                        reminderValues.put(CalendarContract.Reminders.EVENT_ID, eventIdAsInt);
                        reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                        reminderValues.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                    }
                    contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);

                    // Keep the event ID on the debt in case it is modified or deleted.
                    debt.eventId = eventIdAsInt;
                }
            }
        } else if (debt.eventId != null
                && (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED)) {
            // Edit the current event's details.

            ContentValues values = new ContentValues();
            // Moves the existing event to the current due date and rewrites its description with
            // the current amount and parties.
            int eventIdAsInt = debt.eventId;

            // Move the event to the current due date.
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            Calendar beginTime = Calendar.getInstance();
            beginTime.setTime(debt.dueDate);
            beginTime.setTimeZone(timeZone);
            beginTime.set(Calendar.ZONE_OFFSET, 0);
            beginTime.set(Calendar.HOUR_OF_DAY, 0);
            beginTime.set(Calendar.AM_PM, 0);
            beginTime.set(Calendar.HOUR, 0);
            beginTime.set(Calendar.MINUTE, 0);
            beginTime.set(Calendar.SECOND, 0);
            beginTime.set(Calendar.MILLISECOND, 0);
            long startMillis = beginTime.getTimeInMillis();
            long endMillis = TimeUnit.DAYS.toMillis(1L) + startMillis;

            values.put(CalendarContract.Events.DTSTART, startMillis);
            values.put(CalendarContract.Events.DTEND, endMillis);
            values.put(CalendarContract.Events.DESCRIPTION, buildCalendarEventDescription());
            values.put(CalendarContract.Events.ALL_DAY, "1");
            values.put(CalendarContract.Events.DURATION, (Integer)null);
            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventIdAsInt);
            ContentResolver contentResolver = requireActivity().getContentResolver();
            contentResolver.update(eventUri, values, null, null);
        }
        // The debt is saved after the calendar work, so any newly assigned eventId is stored with
        // it.
        DebtDatabase debtDb = DebtDatabase.getInstance(requireActivity());
        debtDb.saveDebt(debt);

        Intent back = new Intent();
        back.putExtra("com.torrinor.PDM.debt_object", debt);
        requireActivity().setResult(Activity.RESULT_OK, back);
        requireActivity().finish();
    }

    /**
     * Load all contact names from the database on the background thread.
     */
    public static class ContactNameLoader extends AsyncTask<Void, Void, ArrayList<String>> {

        /**
         * The weak reference lets the fragment be garbage-collected while the task runs; both
         * callbacks check for null.
         */
        public WeakReference<DebtFragment> fragmentRef;

        public ContactNameLoader(DebtFragment fragment) {

            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public ArrayList<String> doInBackground(Void... params) {

            ArrayList<String> contactNames = null;
            // A cancelled task returns null without touching the database.
            if (!isCancelled()) {

                DebtFragment debtFragment = fragmentRef.get();
                // A fragment collected before the load started loads no names.
                if (debtFragment == null) {
                    return null;
                }
                try {

                    // requireActivity throws IllegalStateException once the fragment is detached.
                    // That case is caught, and the result stays null.
                    contactNames = DebtDatabase.getInstance(debtFragment.requireActivity()).getContactNames();
                } catch (IllegalStateException e) {

                    // No names are loaded.
                }
            }
            return contactNames;
        }

        @Override
        public void onPostExecute(ArrayList<String> names) {

            // A null result, whether cancelled, collected or detached, leaves the name field
            // without suggestions.
            if (names == null) return;

            DebtFragment debtFragment = fragmentRef.get();

            // Views are touched only while the fragment is still added and not being removed.
            if (debtFragment == null || debtFragment.isRemoving() || !debtFragment.isAdded()) return;

            debtFragment.contactNames = names;

            // The names become the auto-complete suggestions of the contact name field.
            debtFragment.nameField.setAdapter(new ArrayAdapter<>(
                    debtFragment.requireActivity(),
                    android.R.layout.simple_list_item_1,
                    debtFragment.contactNames)
            );
        }
    }
}
