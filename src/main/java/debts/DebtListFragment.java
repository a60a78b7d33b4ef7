package debts;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrinor.pdm.DebtListActivity;
import com.torrinor.pdm.FilteredFilePickerActivity;
import com.torrinor.pdm.NewDebtActivity;
import com.torrinor.pdm.R;
import com.torrinor.pdm.UpgradeActivity2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.core.DebtDatabase;
import dialogs.MessageDialog;
import com.opencsv.CSVWriter;
import filepicker.FileUris;
import text.FileNames;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/** Fragment for displaying the contact list */
public class DebtListFragment
        extends Fragment
{
    /**
     * Index into R.array.contact_list_sort_by_array, passed unchanged to getContactBalances; 0 is
     * the default.
     */
    public int sortBy;
    /**
     * True matches position 0 of the sort order spinner, false matches position 1.
     */
    public boolean sortAscending;
    public ContactAdapter contactAdapter;
    /**
     * Null until the first ContactsLoader result or a restored state; updateList does nothing
     * while it is null.
     */
    public ArrayList<Contact> contacts;
    public TextView totalView;
    public TextView emptyView;
    public RecyclerView recyclerView;
    public FloatingActionButton addButton;
    public NumberFormat currencyFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

        setHasOptionsMenu(true);

        // format amounts in the selected currency
        Settings2 settings = Settings2.getInstance(requireActivity());

        // Currency.getInstance throws if the stored value is not a valid ISO 4217 code.
        Currency currency = Currency.getInstance(settings.currency);

        // Separators and layout come from the device locale, the symbol from the chosen currency;
        // e.g. a US locale with EUR shows 12.5 as €12.50.
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());

        currencyFormat.setCurrency(currency);

        // default sort settings
        sortBy = 0;

        sortAscending = true;

        // restore the saved state if any
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            contacts = savedInstanceState.getParcelableArrayList("com.torrinor.android.PDM.curContactList");

            sortBy = savedInstanceState.getInt("com.torrinor.android.PDM.curSortBy");

            sortAscending = savedInstanceState.getBoolean("com.torrinor.android.PDM.curSortAscnd");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes: 1001 new debt, 1006 directory picker, 1003 upgrade screen; permission
        // requests use 1005.
        switch (requestCode) {
            case 1001: {
                if (resultCode == Activity.RESULT_OK) {
                    showToast(R.string.saved);
                }
            } break;

            case 1006: {
                if (resultCode == Activity.RESULT_OK) {
                    // initialize the .csv writer on the output file
                    Uri uri = data.getData();

                    // The result is used as a directory: the export file is created inside it.
                    File file = FileUris.getFileForUri(uri);

                    // Local-time stamp with two-digit year down to seconds, so exports made in
                    // different seconds get different file names.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd--HH-mm-ss");

                    String fileName = FileNames.join("CSV-Export--", dateFormat.format(new Date()), ".csv");

                    // check if can write to the selected directory
                    if (file.canWrite()) {
                        FileWriter fileWriter = null;
                        try {

                            File outputFile = new File(file, fileName);

                            // Creates the file, or truncates one with the same name.
                            fileWriter = new FileWriter(outputFile);

                            CSVWriter csvWriter = new CSVWriter(fileWriter);

                            // write header
                            List<String[]> data2 = new ArrayList<>();
                            // Header row first; its five columns are in the same order as each
                            // contact row below.
                            data2.add(
                                new String[] {
                                    getString(R.string.contact_list_csv_export_col1).toLowerCase(),
                                    getString(R.string.contact_list_csv_export_col2).toLowerCase(),
                                    getString(R.string.contact_list_csv_export_col3).toLowerCase(),
                                    getString(R.string.contact_list_csv_export_col4).toLowerCase(),
                                    getString(R.string.contact_list_csv_export_col5).toLowerCase()
                                }
                            );

                            // write the data for each contact
                            for (Contact contact : contacts) {
                                String name = contact.contactName;
                                String currency = contact.currency;
                                // Raw double text, not currency formatted: 12.5 is written as
                                // "12.5".
                                String owedToMe = String.valueOf(contact.owedToMe);
                                String owedByMe = String.valueOf(contact.owedByMe);
                                String difference = String.valueOf(contact.difference);

                                data2.add(new String[] {name, currency, owedToMe, owedByMe, difference});
                            }

                            // All rows are collected first and written in one call; close flushes
                            // them to the file.
                            csvWriter.writeAll(data2);

                            csvWriter.close();

                            showToast(R.string.saved);
                        }
                        catch (Exception e) {
                            // The partial file is closed too, so its handle is released.
                            if (fileWriter != null) {
                                try {
                                    fileWriter.close();
                                }
                                catch (Exception ignored) {
                                }
                            }
                            showToast(R.string.failed);
                        }
                    }
                    else {
                        showToast(R.string.failed);
                    }
                }

            } break;

            case 1003: {

                if (resultCode == Activity.RESULT_OK) {

                    // The upgrade succeeded; a dialog tells the user the app must be restarted.
                    MessageDialog messageDialog = MessageDialog.newInstance(
                        R.string.ok, null, R.string.dialog_restart_app, null, null
                    );

                    // notify the user about restart needed
                    messageDialog.setTargetFragment(this, 1007);

                    messageDialog.show(requireActivity().getSupportFragmentManager(), "com.torrinor.android.PDM.restartAppDialog");
                }

            } break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_debt_list_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_debt_list, container, false);

        // get a reference to the recycler view
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        // Item changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        // get a reference to the empty view hint
        emptyView = (TextView)view.findViewById(R.id.empty_view_hint);

        // get a reference to the total view
        totalView = (TextView)view.findViewById(R.id.debt_list_fragment_TotalTextView);
        // Keeps the total text across recreation until TotalLoader sets a new one.
        totalView.setFreezesText(true);

        addButton = (FloatingActionButton)view.findViewById(R.id.add_fab);

        Spinner sortBySpinner = (Spinner)view.findViewById(R.id.debt_sortBy_spinner);

        // setup a spinner so the user can sort the debt list as they want
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
            requireActivity(), R.array.contact_list_sort_by_array, android.R.layout.simple_spinner_item
        );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sortBySpinner.setAdapter(adapter);

        Spinner sortAscendingSpinner = (Spinner)view.findViewById(R.id.debt_sortAscending_spinner);

        // setup a spinner so the user can sort the debt list as they want
        adapter = ArrayAdapter.createFromResource(
            requireActivity(), R.array.contact_list_sort_order, android.R.layout.simple_spinner_item
        );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sortAscendingSpinner.setAdapter(adapter);

        // reset the sort by spinner if instance state recreated
        sortBySpinner.setSelection(sortBy);

        // reset the sort order spinner if instance state recreated
        int sortAscendingIndex = sortAscending ? 0 : 1;

        sortAscendingSpinner.setSelection(sortAscendingIndex);

        sortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Skips reloading when the spinner reports the position already in use.
                if (sortBy != position) {
                    sortBy = position;

                    refreshData(DebtListFragment.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // stub
            }
        });

        sortAscendingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // first spinner selection corresponds to the ascending order of sort
                if (sortAscending != (position == 0)) {
                    sortAscending = (position == 0);

                    refreshData(DebtListFragment.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // stub
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Hides the add button while scrolling down and shows it while scrolling up. The
                // visibility checks avoid restarting the animation on every scroll event.
                if (dy > 0 && addButton.getVisibility() == View.VISIBLE) {
                    addButton.hide();
                }
                else if (dy < 0 && addButton.getVisibility() != View.VISIBLE) {
                    addButton.show();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // show the new debt activity
                Intent intent = new Intent(requireActivity(), NewDebtActivity.class);

                intent.putExtra("com.torrinor.android.PDM.debtor", true);

                // A RESULT_OK reply shows the saved toast in onActivityResult; the list itself
                // reloads in onResume.
                startActivityForResult(intent, 1001);
            }
        });

        // update the contact list
        updateList();

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            // csv export
            case R.id.menu_item_csv_export: {
                Settings2 settings = Settings2.getInstance(requireActivity());

                // request a full app upgrade, if not already
                if (!settings.adverts) {
                    Intent intent = new Intent(requireActivity(), UpgradeActivity2.class);

                    startActivityForResult(intent, 1003);
                }
                else {
                    boolean going = true;

                    // Runtime permission checks apply only from API 23; below that, the permission
                    // is granted at install time.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        // precondition, request an access for external storage
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            going = false;

                            // The answer arrives in onRequestPermissionsResult with code 1005,
                            // which then opens the picker.
                            requestPermissions(
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1005
                            );
                        }
                    }

                    if (going) {
                        launchFilePicker();
                    }
                }

            } return true;

            // home button
            case android.R.id.home: {

                NavUtils.navigateUpFromSameTask(requireActivity());

            } return true;
      }

      return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // These items exist in the inflated menu but are hidden on this screen.
        menu.findItem(R.id.menu_item_filter_debts).setVisible(false);

        menu.findItem(R.id.menu_item_all_debts_settled).setVisible(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 1005: {

                // Only a single granted result opens the picker. A denial, or an empty result from
                // a cancelled request, does nothing.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchFilePicker();
                }

            } break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the list and the totals every time the screen returns, e.g. after a debt is
        // added.
        new ContactsLoader(this).execute();

        new TotalLoader(this).execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones read back in onCreate.
        outState.putParcelableArrayList("com.torrinor.android.PDM.curContactList", contacts);

        outState.putInt("com.torrinor.android.PDM.curSortBy", sortBy);

        outState.putBoolean("com.torrinor.android.PDM.curSortAscnd", sortAscending);
    }

    /** Displays a filtered file picker for selecting a directory */
    public final void launchFilePicker() {
        Intent intent = new Intent(requireActivity(), FilteredFilePickerActivity.class);

        // Only a single selection is accepted, and the user may create a new directory from the
        // picker.
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);

        intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);

        intent.putExtra("nononsense.intent.MODE", 1);

        // Browsing starts at the root of external storage.
        intent.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());

        startActivityForResult(intent, 1006);
    }

    /** Starts reloading the contact list and the totals from the local database */
    public static void refreshData(DebtListFragment debtListFragment) {
        // update the contact list
        new ContactsLoader(debtListFragment).execute();

        // update the total amounts view
        new TotalLoader(debtListFragment).execute();
    }

    /** Update the UI with list data after the local database query */
    public final void updateList() {
        // There are three cases: first load creates the adapter, a recreated view reattaches the
        // existing one, and otherwise the data is swapped. All three are skipped while the
        // fragment is detached or no list has loaded.
        if (isAdded() && contacts != null) {
            if (contactAdapter == null) {
                 contactAdapter = new ContactAdapter(contacts);

                 recyclerView.setAdapter(contactAdapter);
            }
            else if (recyclerView.getAdapter() == null) {
                recyclerView.setAdapter(contactAdapter);
            }
            else {
                // The adapter shares the fragment's list reference and redraws every row.
                contactAdapter.contacts = contacts;

                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    /** Displays a centered toast message
     * @param msg message to be displayed
     */
    public final void showToast(int msg) {
        // requireActivity throws IllegalStateException if the fragment is not attached.
        Context context = requireActivity();

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }

    /** Async task used to read contact list data from the local database */
    public static class ContactsLoader extends AsyncTask<Void,Void,ArrayList<Contact>> {
        /** Reference to the parent Fragment */
        public WeakReference<DebtListFragment> fragmentRef;

        /** Constructor for the async task
         * @param fragment reference to the parent fragment
         */
        public ContactsLoader(DebtListFragment fragment) {
            // A weak reference, so a pending task does not keep the fragment alive.
            fragmentRef = new WeakReference<DebtListFragment>(fragment);
        }

        @Override
        public ArrayList<Contact> doInBackground(Void... params) {
            ArrayList<Contact> contacts = null;

            // Reads sortBy and sortAscending as they are when the task runs, not when it was
            // created.
            if (!isCancelled()) {
                DebtListFragment fragment = fragmentRef.get();
                // A fragment collected before the load started gives no result.
                if (fragment == null) {
                    return null;
                }

                // get the contact data from the local database
                try {
                    DebtDatabase database = DebtDatabase.getInstance(fragment.requireActivity());

                    contacts = database.getContactBalances(fragment.sortBy, fragment.sortAscending);
                }
                catch (IllegalStateException e) {
                    // stub
                }
            }

            return contacts;
        }

        @Override
        public void onPostExecute(ArrayList<Contact> result) {

            // A null result keeps the previous list and leaves the empty hint unchanged.
            if (result != null) {
                DebtListFragment fragment = fragmentRef.get();

                if (fragment != null && !fragment.isRemoving() && fragment.isAdded()) {
                    fragment.contacts = result;

                    fragment.updateList();

                    // The hint shows only when the loaded list is empty.
                    fragment.emptyView.setVisibility(fragment.contacts.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /** Async task used to read total data from the local database */
    public static class TotalLoader extends AsyncTask<Void,Void,String> {
        /** Reference to the parent Fragment */
        public WeakReference<DebtListFragment> fragmentRef;

        /** Constructor for the async task
         * @param fragment reference to the parent fragment
         */
        public TotalLoader(DebtListFragment fragment) {
            fragmentRef = new WeakReference<DebtListFragment>(fragment);
        }

        @Override
        public String doInBackground(Void... params) {
            String string = null;

            if (!isCancelled()) {
                DebtListFragment fragment = fragmentRef.get();
                // A fragment collected before the load started gives no result.
                if (fragment == null) {
                    return null;
                }

                StringBuilder stringBuilder = new StringBuilder();

                // get the total amounts from the local database
                try {
                    DebtDatabase database = DebtDatabase.getInstance(fragment.requireActivity());

                    // Each row holds a currency code at [0] and an amount as a decimal string at
                    // [1].
                    List<String[]> balances = database.getBalancesByCurrency(null, null, 2, 0);

                    // the total amounts may be in multiple currencies, format each in its own currency
                    NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());

                    String separator = "";

                    for (String[] aBalance : balances) {
                        currencyFormat.setCurrency(Currency.getInstance(aBalance[0]));

                        // Parsing the amount as BigDecimal avoids double rounding before
                        // formatting.
                        stringBuilder.append(separator).append(currencyFormat.format(new BigDecimal(aBalance[1])));

                        // The separator is set after the first entry, so none precedes it. For
                        // example, rows {"USD","12.5"} and {"EUR","3"} in a US locale give
                        // "$12.50" + number_separator + " €3.00". No rows gives an empty string,
                        // which clears the total.
                        separator = fragment.getResources().getString(R.string.number_separator) + " ";
                    }
                }
                catch (IllegalStateException e) {
                    // The fragment is detached: null leaves the current total text in place.
                    return string;
                }

                string = stringBuilder.toString();
            }

            return string;
        }

        @Override
        public void onPostExecute(String result) {

            if (result != null) {
                DebtListFragment fragment = fragmentRef.get();

                if (fragment != null && !fragment.isRemoving() && fragment.isAdded()) {
                    fragment.totalView.setText(result);
                }
            }
        }
    }

    /** The contact list adapter */
    public class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {
        /** Internal list of the contacts being used by the adapter */
        public List<Contact> contacts;

        /** The internal constructor
         * @param contacts the list of contact items to display
         */
        public ContactAdapter(List<Contact> contacts) {
            this.contacts = contacts;
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            // get the contact item for the position
            Contact contact = contacts.get(position);

            // Two fixed decimals and no grouping, e.g. 3.456 gives "3.46" and 1234.5 gives
            // "1234.50". The decimal mark follows the device locale.
            DecimalFormat decimalFormat = new DecimalFormat("0.00");

            double difference = contact.difference;

            holder.contactName = contact.contactName;

            holder.contactId = contact.contactId;

            holder.currency = contact.currency;

            // The formatter is shared by all rows, so each bind must set the row's currency before
            // formatting.
            currencyFormat.setCurrency(Currency.getInstance(holder.currency));

            // check for permission to read contacts
            boolean going = true;

            // Without READ_CONTACTS the photo is not loaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS);

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    going = false;
                }
            }

            // A recycled row may still show another contact's photo, so it is cleared first.
            holder.photoView.setImageDrawable(null);

            if (going) {
                // show the contact photo
                String photoUri = contact.photoUri;

                if (photoUri != null) {
                    holder.photoView.setImageURI(Uri.parse(photoUri));
                }
            }

            // display a name for the item, with the currency if it differs from the selected one
            String name = holder.contactName;

            // A contact in a currency other than the selected one is shown as "Name (EUR)".
            if (!contact.currency.equals(Settings2.getInstance(requireActivity()).currency)) {
                name = new StringBuilder().append(holder.contactName).append(" (").append(contact.currency).append(")").toString();
            }

            holder.nameView.setText(name);

            // show amounts for the contact item
            holder.owedToMeView.setText(decimalFormat.format(contact.owedToMe));

            holder.owedByMeView.setText(decimalFormat.format(contact.owedByMe));

            // display the difference in the contact's currency
            holder.differenceView.setText(currencyFormat.format(difference));

            // change text color based on whether the user owes money to the contact or vice versa
            if (difference != 0.0) {
                int colorId = (difference < 0.0) ? R.color.colorOwedByMe : R.color.colorOwedToMe;

                holder.differenceView.setTextColor(ContextCompat.getColor(requireActivity(), colorId));
            }
            else {
                holder.differenceView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black));
            }
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // inflate the list_item_contact.xml layout for the item
            View view = inflater.inflate(R.layout.list_item_contact, parent, false);

            return new ContactViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }

    /** The contact item view */
    public class ContactViewHolder
           extends RecyclerView.ViewHolder
           implements View.OnClickListener {
        /** Reference to the name text view in the item */
        public TextView nameView;

        /** Reference to the photo image view in the item */
        public ImageView photoView;

        /** Reference to the owed to me view in the item */
        public TextView owedToMeView;

        /** Reference to the owed by me view in the item */
        public TextView owedByMeView;

        /** Reference to the difference view in the item */
        public TextView differenceView;

        /** Member for keeping track of the contact ID associated with the item */
        public UUID contactId;

        /** Member for keeping track of the contact name associated with the item */
        public String contactName;

        /** Member for keeping track of the contact currency associated with the item */
        public String currency;

        /** The constructor for internal use
         * @param itemView the corresponding view item
         */
        public ContactViewHolder(View itemView) {
            super(itemView);

            // The whole row opens the contact's debt list.
            itemView.setOnClickListener(this);

            // get references to all the UI elements
            nameView = (TextView)itemView.findViewById(R.id.contact_list_item_nameTextView);

            photoView = (ImageView)itemView.findViewById(R.id.contact_list_item_photoImageView);

            owedToMeView = (TextView)itemView.findViewById(R.id.contact_list_item_owedToMeTextView);

            owedByMeView = (TextView)itemView.findViewById(R.id.contact_list_item_owedByMeTextView);

            differenceView = (TextView)itemView.findViewById(R.id.contact_list_item_amountDifferenceTextView);
        }

        @Override
        public void onClick(View view) {
            // open the debt list screen for the selected contact
            Intent intent = new Intent(DebtListFragment.this.requireActivity(), DebtListActivity.class);

            intent.putExtra("com.torrinor.android.PDM.contactID", contactId);

            intent.putExtra("com.torrinor.android.PDM.contactName", contactName);

            intent.putExtra("com.torrinor.android.PDM.currency", currency);

            intent.putExtra("com.torrinor.android.PDM.debt_state", 2);

            intent.putExtra("com.torrinor.android.PDM.paid_state", 0);

            startActivity(intent);
        }
    }
}
