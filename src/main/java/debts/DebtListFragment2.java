package debts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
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

import com.torrinor.pdm.DebtPagerActivity;
import com.torrinor.pdm.FilteredFilePickerActivity;
import com.torrinor.pdm.NewDebtActivity;
import com.torrinor.pdm.R;
import com.torrinor.pdm.UpgradeActivity2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.opencsv.CSVWriter;
import app.core.DebtDatabase;
import dialogs.ListPickerDialog;
import dialogs.MessageDialog;
import filepicker.FileUris;
import text.FileNames;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Shows the debts matching a contact, currency, debtor-side and paid-state filter. It supports
 * sorting, adding, editing, CSV export and settling every listed debt.
 */
public class DebtListFragment2 extends Fragment {
    public static final int ZERO = 0;

    public RecyclerView recyclerView;
    public FloatingActionButton addFab;
    public TextView emptyView;
    public TextView totalTextView;

    public ArrayList<Debt> debtList;
    public int debtorFilter;
    public int paidFilter;
    public boolean contactFilter;
    public UUID contactId;
    public String currencyCode;

    public DebtListAdapter adapter;
    public NumberFormat currencyFormat;

    public boolean refreshOnResume;

    //Save state
    public int sortBy;
    public boolean sortAscending;
    public long lastModified;

    /**
     * Create an instance of this fragment using the required data
     * @param contactID UUID. Filter result by this contact (may be null)
     * @param currency String. Filter result by this criteria
     * @param debtor int. The debtor/creditor filter
     * @param paid int. The paid/outstanding filter
     * @return DebtListFragment2. A fragment customised for the required debtList
     */
    public static DebtListFragment2 newInstance(UUID contactID, String currency, int debtor, int paid){
        DebtListFragment2 fragment = new DebtListFragment2();

        // 2. Create Bundle
        Bundle args = new Bundle();

        //3. Add Args to bundle
        args.putInt("com.torrinor.android.PDM.debtor", debtor);
        args.putInt("com.torrinor.android.PDM.paid", paid);
        args.putSerializable("com.torrinor.android.PDM.contactID", contactID);
        args.putString("com.torrinor.android.PDM.currency", currency);

        //4. Add Bundle to fragment
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        //1. Tell os fragment should receive options menu callbacks
        setHasOptionsMenu(true);

        //2. Default filter settings
        sortBy = 0;
        sortAscending = true;

        //3. Retrieve state from arguments
        Bundle args = getArguments();
        if (args != null) {
            // These keys must match those written in newInstance; getInt gives 0 for a missing
            // key.
            paidFilter = args.getInt("com.torrinor.android.PDM.paid");
            contactId = (UUID) args.getSerializable("com.torrinor.android.PDM.contactID");
            currencyCode = args.getString("com.torrinor.android.PDM.currency");
            debtorFilter = args.getInt("com.torrinor.android.PDM.debtor");
        }

        //5. Retrieve state from savedInstanceState and override any settings
        if(savedInstanceState != null){
            // Null when nothing was saved; the list then stays null until the first load finishes.
            debtList = savedInstanceState.getParcelableArrayList("com.torrinor.android.PDM.curDebtList");

            paidFilter = savedInstanceState.getInt("com.torrinor.android.PDM.curPaidFltr");

            sortBy = savedInstanceState.getInt("com.torrinor.android.PDM.curSortBy");
            sortAscending = savedInstanceState.getBoolean("com.torrinor.android.PDM.curSortAscnd");

            lastModified = savedInstanceState.getLong("com.torrinor.android.PDM.curDBLstMod");
        }

        //4. Filter by contact only when a contact id was given
        contactFilter = (contactId != null);

        //6. Build full currency format
        currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
        //7. Override default currency to the user specified
        currencyFormat.setCurrency(Currency.getInstance(Settings2.getInstance(requireActivity()).currency));

        // Ensures the first resume loads the list.
        refreshOnResume = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //1. Inflate the layout
        View v = inflater.inflate(R.layout.fragment_debt_list, container, false);

        //2. Setup recycler view
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        emptyView = (TextView) v.findViewById(R.id.empty_view_hint);

        //3. Set any view properties which they can't do natively
        totalTextView = (TextView) v.findViewById(R.id.debt_list_fragment_TotalTextView);
        // The total text is kept across recreation until DebtTotalTask replaces it.
        totalTextView.setFreezesText(true);
        addFab = (FloatingActionButton) v.findViewById(R.id.add_fab);

        //4. Set up spinners
        final Spinner sortBySpinner = (Spinner) v.findViewById(R.id.debt_sortBy_spinner);
        ArrayAdapter<CharSequence> sortByAdapter = ArrayAdapter.createFromResource(requireActivity(),R.array.debt_list_sort_by_array,android.R.layout.simple_spinner_item);
        sortByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortBySpinner.setAdapter(sortByAdapter);//set the adapter

        final Spinner sortAscendingSpinner = (Spinner) v.findViewById(R.id.debt_sortAscending_spinner);
        ArrayAdapter<CharSequence> sortAscendingAdapter = ArrayAdapter.createFromResource(requireActivity(),R.array.debt_list_sort_order_array,android.R.layout.simple_spinner_item);
        sortAscendingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortAscendingSpinner.setAdapter(sortAscendingAdapter);//set the adapter

        //5. Restore spinner values
        sortBySpinner.setSelection(sortBy);
        // Spinner position 0 is ascending and 1 is descending; sortAscending is mapped
        // accordingly.
        sortAscendingSpinner.setSelection(sortAscending?0:1);

        //6. Setup event handlers for the spinners
        sortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reloads only on a real change, so a callback for the already restored position
                // does nothing.
                if (sortBy!=i){
                    sortBy = i;
                    //reload data for new sort criteria
                    reloadData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sortAscendingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (sortAscending != (i == 0)){
                    sortAscending = i == 0;

                    //reload data for new sort order
                    reloadData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //7. Setup recycler view layout (vertical)
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false));

        //8. Setup the scroll listener on the recycler to hide fab when scrolling down
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && addFab.getVisibility() == View.VISIBLE) {
                    addFab.hide();
                } else if (dy < 0 && addFab.getVisibility() != View.VISIBLE) {
                    addFab.show();
                }
            }
        });

        //9. Setup fab click listener
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(requireActivity(), NewDebtActivity.class);
                //Pass through the required filter values (if filtering)
                i.putExtra("com.torrinor.android.PDM.debtor", debtorFilter == 1);
                i.putExtra("com.torrinor.android.PDM.contactID", contactId);
                i.putExtra("com.torrinor.android.PDM.currency", currencyCode);
                // Request code 0 is handled by case 0 of the requestCode switch in B.
                startActivityForResult(i, 0);
            }
        });

        refreshList();

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //1. Inflate the options menu
        inflater.inflate(R.menu.fragment_debt_list_menu, menu);

        //2. set "all debts settled" to visible if filtering by contact
        MenuItem paidMenu = menu.findItem(R.id.menu_item_all_debts_settled);
        // Settling every debt is offered only when the list is limited to one contact.
        paidMenu.setVisible(contactFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for menu items not handled here.
        boolean retval = false;

        Intent i;

        switch (item.getItemId()) {
            //using back button as up navigation
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(requireActivity());
                retval = true;
                break;
            case R.id.menu_item_all_debts_settled:
                MessageDialog paidDialog = MessageDialog.newInstance(R.string.yes, R.string.cancel, R.string.debt_list_dialog_all_debts_paid, null, null);
                // Code 3 is handled by case 3 below, which starts CloseAllDebtsTask on
                // confirmation.
                paidDialog.setTargetFragment(this, 3);
                paidDialog.show(requireActivity().getSupportFragmentManager(), "closeAllDebtsDialog");
                retval = true;
                break;
            case R.id.menu_item_csv_export:
                //only opted in users may export data
                if(!Settings2.getInstance(requireActivity()).adverts){
                    i = new Intent(requireActivity(), UpgradeActivity2.class);
                    startActivityForResult(i, 1003);
                } else {
                    boolean permissionsOK = true;
                    //check any permissions are granted for versions >= 23
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){

                        permissionsOK = false;

                        // The picker is not opened now; if the grant succeeds, the 1005 branch in
                        // N opens it.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1005);
                    }

                    if (permissionsOK) {
                        launchFilePicker();
                    }
                }
                retval = true;
                break;
            case R.id.menu_item_filter_debts:
                //Init Pop-up Layout to show debts options
                ListPickerDialog filterDialog = ListPickerDialog.newInstance(R.array.debt_list_dialog_filter_debts_array,
                        R.string.debt_list_dialog_filter_debts_title, paidFilter, true);
                filterDialog.setTargetFragment(this, 2);
                filterDialog.show(requireActivity().getSupportFragmentManager(), "filter");
                retval = true;
                break;
        }

        return retval;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 1005:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    launchFilePicker();
                }
                break;
        }
    }

    public final void launchFilePicker() {
        //Create a File Picker to choose directory and specify file name
        Intent i = new Intent(requireActivity(), FilteredFilePickerActivity.class);

        i.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", true);

        //Pick a directory
        i.putExtra("nononsense.intent.MODE", 1);

        //Start in the external storage directory
        i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(i, 1006);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save state
        outState.putParcelableArrayList("com.torrinor.android.PDM.curDebtList", debtList);
        outState.putSerializable("com.torrinor.android.PDM.curContactID", contactId);
        outState.putString("com.torrinor.android.PDM.curCurr", currencyCode);
        outState.putInt("com.torrinor.android.PDM.curDebtorFltr", debtorFilter);
        outState.putInt("com.torrinor.android.PDM.curPaidFltr", paidFilter);
        outState.putBoolean("com.torrinor.android.PDM.curContactFltr", contactFilter);

        outState.putInt("com.torrinor.android.PDM.curSortBy", sortBy);
        outState.putBoolean("com.torrinor.android.PDM.curSortAscnd", sortAscending);

        outState.putLong("com.torrinor.android.PDM.curDBLstMod", lastModified);
    }

    @Override
    public void onResume(){
        super.onResume();

        //Refresh the data
        if (refreshOnResume) {
            // Reloads only when no activity result was just handled. The flag starts true in E, so
            // the first resume always loads.
            reloadData();
        }
        refreshOnResume = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive before resume, so this stops O from doing a full reload that would
        // replace the incremental list change made below. O sets the flag back to true afterwards.
        refreshOnResume = false;
        switch (requestCode) {
            case 0:
                //Handle request to create new debt
                if (resultCode == Activity.RESULT_OK) {
                    // The new debt is inserted locally only when it passes the current filters:
                    // the paid filter, then either the debtor side (no contact filter) or the same
                    // contact and currency (contact filter). paidFilter 2 lets any settled state
                    // pass, 1 wants settled, 0 wants not settled, and debtorFilter 1 wants
                    // debtor true.
                    Debt debt = data.getParcelableExtra("com.torrinor.PDM.debt_object");

                    //Check data Consistency while updating the list
                    if (((paidFilter == 1) == debt.settled
                            || (paidFilter == 2))
                            && ((!contactFilter && ((debtorFilter == 1) == debt.debtor))
                            || (contactFilter && debt.contactUuid.equals(contactId)
                            && debt.currency.equals(currencyCode)))) {

                        //Add new debt to start of list
                        debtList.add(0, debt);
                        //Pass change event to adapter
                        adapter.notifyItemInserted(0);
                        //scroll to show new debt
                        recyclerView.scrollToPosition(0);
                        updateEmptyView();
                        new DebtTotalTask(this).execute(contactId, currencyCode, debtorFilter, paidFilter);
                    }
                    showToast(R.string.saved);
                }
                break;
            case 1:
                //Handle updated debt
                if (resultCode == Activity.RESULT_OK){
                    Debt debt = data.getParcelableExtra("com.torrinor.PDM.debt_object");

                    //see if edited debt should still be in the list
                    boolean stillInList = true;
                    for (int i = 0; i< debtList.size(); i++){
                        if(debtList.get(i).uuid.equals(debt.uuid)){
                            // The edited debt leaves the list if any test fails. These are a
                            // paid-state mismatch (unless paidFilter is 2), a debtor-side mismatch
                            // without a contact filter, or a different contact or currency with a
                            // contact filter. Unlike case 0, the paid test here applies with or
                            // without a contact filter.
                            if (((paidFilter == 1) != debt.settled
                                    && (paidFilter != 2))
                                    || (!contactFilter && ((debtorFilter == 1) != debt.debtor))
                                    || (contactFilter && (!debt.contactUuid.equals(contactId)
                                    || !debt.currency.equals(currencyCode)))){

                                stillInList = false;
                                break;
                            }
                            //update debt in the list
                            debtList.set(i, debt);
                            adapter.notifyItemChanged(i);

                            break;
                        }
                    }
                    //Remove updated debt from the list if required
                    if (!stillInList) {
                        //Remove un-edited debt from the list
                        for (int i = 0; i< debtList.size(); i++){
                            if(debtList.get(i).uuid.equals(debt.uuid)){
                                debtList.remove(i);
                                adapter.notifyItemRemoved(i);

                                break;
                            }
                        }
                    }
                    updateEmptyView();
                    new DebtTotalTask(this).execute(contactId, currencyCode, debtorFilter, paidFilter);
                    showToast(R.string.saved);
                } else if (resultCode == 1011) {
                    UUID debtId = (UUID) data.getSerializableExtra("com.torrinor.PDM.debt_id");

                    //Remove deleted debt from the list
                    for (int i = 0; i< debtList.size(); i++){
                        if(debtList.get(i).uuid.equals(debtId)){
                            debtList.remove(i);
                            adapter.notifyItemRemoved(i);
                        }
                    }

                    updateEmptyView();
                    new DebtTotalTask(this).execute(contactId, currencyCode, debtorFilter, paidFilter);
                    showToast(R.string.deleted);
                } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    UUID debtId = (UUID) data.getSerializableExtra("com.torrinor.PDM.debt_id");
                    String amountStr = data.getStringExtra("com.torrinor.PDM.transactions");

                    //Update the changed entry in the list
                    for (int i = 0; i < debtList.size(); i++){
                        Debt debt = debtList.get(i);
                        if (!debt.uuid.equals(debtId)) continue;
                        // contactName is parsed as the base amount and amountStr is added to it,
                        // for example "100.00" plus "-25.50" gives 74.5. Both strings must be
                        // plain decimal numbers or BigDecimal throws NumberFormatException.
                        // paidAmount then keeps the raw amountStr.
                        debt.balance = new BigDecimal(debt.amountOwed).add(new BigDecimal(amountStr)).doubleValue();
                        debt.paidAmount = amountStr;
                        debtList.set(i, debt);
                        //Pass change event to adapter
                        adapter.notifyItemChanged(i);
                        break;
                    }
                    new DebtTotalTask(this).execute(contactId, currencyCode, debtorFilter, paidFilter);
                }
                break;
            case 2:
                //pass through any changes in the debts filter
                if (resultCode == Activity.RESULT_OK){
                    // Position 0 is used when no choice is returned.
                    paidFilter = data.getIntExtra("com.torrinor.android.pdm.list_choice", 0);

                    //Update data from database with new settings applied
                    reloadData();
                }
                break;
            case 1006:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();

                    File theDirectory = FileUris.getFileForUri(uri);

                    // The timestamp has one-second resolution, so two exports in the same second
                    // share a name.
                    String theDate = new SimpleDateFormat("yy-MM-dd--HH-mm-ss").format(new Date());

                    String fileName = FileNames.join("CSV-Export--", theDate, ".csv");

                    // An unwritable directory fails without attempting the write.
                    if (theDirectory.canWrite()) {
                        FileWriter fileWriter = null;
                        try {
                            File fullPathName = new File(theDirectory, fileName);

                            fileWriter = new FileWriter(fullPathName);
                            CSVWriter writer = new CSVWriter(fileWriter);

                            List<String[]> allElements = new ArrayList<>();
                            // Header of ten lowercase column titles; their order must match
                            // buildCsvRow.
                            allElements.add(new String[]{
                                    getString(R.string.debt_list_csv_export_col1).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col2).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col3).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col4).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col5).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col6).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col7).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col8).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col9).toLowerCase(),
                                    getString(R.string.debt_list_csv_export_col10).toLowerCase()
                            });

                            // Exports the list as currently loaded, with its filters and sort
                            // order, not every debt.
                            for (Debt d : debtList) {
                                allElements.add(buildCsvRow(d));
                            }

                            writer.writeAll(allElements);
                            writer.close();

                            showToast(R.string.saved);
                        } catch (Exception e) {
                            // The partial file is closed too, so its handle is released.
                            if (fileWriter != null) {
                                try {
                                    fileWriter.close();
                                } catch (Exception ignored) {
                                }
                            }
                            showToast(R.string.failed);
                        }

                    } else {
                        showToast(R.string.failed);
                    }
                }

                break;
            case 1003:
                // If user bought unlimited option to export to CSV
                if (resultCode == Activity.RESULT_OK) {
                    MessageDialog infoDialog = MessageDialog.newInstance(R.string.ok, null, R.string.dialog_restart_app, null, null);
                    infoDialog.setTargetFragment(this, 1007);

                    infoDialog.show(requireActivity().getSupportFragmentManager(), "com.torrinor.android.PDM.restartAppDialog");
                }
                break;
            case 3:
                //Handle request to close all outstanding debts
                if (resultCode == Activity.RESULT_OK) {
                    // Only the debts currently loaded, and so matching the active filters, are
                    // archived.
                    new CloseAllDebtsTask(this).execute(debtList);
                }
                break;
        }
    }

    /**
     * Does nothing when the isAdded() check fails or no list has loaded yet. The adapter is created once
     * and reused, and it holds the same list object as debtList, so in-place edits to debtList are
     * seen by it.
     */
    public final void refreshList() {
        if (!isAdded()) return;

        if (debtList != null){
            if (adapter == null) {
                adapter = new DebtListAdapter(debtList);
                recyclerView.setAdapter(adapter);
            } else {
                // A recreated recycler has no adapter, so the existing one is attached again.
                if (recyclerView.getAdapter() == null) {
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.debts = debtList;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Requires debtList to be non-null.
     */
    public final void updateEmptyView() {
        emptyView.setVisibility(debtList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Column order matches the CSV header; settled picks the debtor label, and a missing date
     * becomes an empty field.
     */
    public final String[] buildCsvRow(Debt debt) {
        return new String[] {
                getString(debt.debtor ? R.string.debtor_tab : R.string.creditor_tab),
                debt.contactName,
                debt.description,
                debt.currency,
                debt.amountOwed,
                debt.paidAmount,
                String.valueOf(debt.balance),
                debt.createdDate == null ? "" : DateFormat.getLongDateFormat(requireActivity()).format(debt.createdDate),
                debt.dueDate == null ? "" : DateFormat.getLongDateFormat(requireActivity()).format(debt.dueDate),
                debt.settledDate == null ? "" : DateFormat.getLongDateFormat(requireActivity()).format(debt.settledDate)
        };
    }

    public final void showToast(int message) {
        Toast toast = Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public final void reloadData(){
        // List and total load in separate tasks and may finish in either order.
        new DebtListLoadTask(this).execute(contactId, currencyCode, debtorFilter, paidFilter, sortBy, sortAscending);
        new DebtTotalTask(this).execute(contactId, currencyCode, debtorFilter, paidFilter);
    }

    /*
        An async task to load debts list in the background
     */
    public static class DebtListLoadTask extends AsyncTask {
        public WeakReference<DebtListFragment2> fragmentRef;

        public DebtListLoadTask(DebtListFragment2 context) {
            fragmentRef = new WeakReference<>(context);
        }

        /**
         *
         * @param args UUID. The contact's id (if not null)
         *             String. The contact's currency filter
         *             int. The debtor/creditor filter
         *             int. The outstanding/paid filter
         *             int. sort by criteria
         *             boolean. sort order
         * @return ArrayList<Debt>
         */
        @Override
        public ArrayList<Debt> doInBackground(Object[] args) {
            // The args order must match the execute call in reloadData: contactId, currency,
            // debtor filter, paid filter, sortBy, sortAscending. The ints and the boolean arrive
            // boxed, so reordering causes a ClassCastException.
            DebtListFragment2 fragment = fragmentRef.get();
            // A fragment collected before the load started gives null, as a detached one does.
            if (fragment == null) return null;

            UUID contactId = (UUID) args[0];
            String contactCurrency = (String) args[1];
            int debtorFilter = (int) args[2];
            int paidFilter = (int) args[3];
            int sortBy = (int) args[4];
            boolean sortAscending = (boolean) args[5];

            // A database IllegalStateException yields null, which onPostExecute rejects, leaving
            // the current list unchanged.
            try {
                //Return result of load operation
                return DebtDatabase.getInstance(fragment.requireActivity()).getDebts(contactId, contactCurrency,
                        debtorFilter, paidFilter, sortBy, sortAscending);
            } catch (IllegalStateException ex) {
                return null;
            }
        }

        @Override
        public void onPostExecute(Object result) {
            //Check loader was successful, and return value is correct type
            if (!(result instanceof ArrayList<?>)) return;

            DebtListFragment2 fragment = fragmentRef.get();
            // The fragment is held weakly, so it may be gone by now; the update is skipped in that
            // case or when either of its other checks fails.
            if (fragment == null || fragment.isRemoving() || !fragment.isAdded()) {
                return;
            }

            //retrieve loaded data, passed in from the loader
            fragment.debtList = (ArrayList<Debt>) result;

            //update the view
            fragment.refreshList();
            fragment.updateEmptyView();
        }
    }

    /*
        An async task to get balance amount in the background
     */
    public static class DebtTotalTask extends AsyncTask {
        public WeakReference<DebtListFragment2> fragmentRef;

        public DebtTotalTask(DebtListFragment2 context) {
            fragmentRef = new WeakReference<>(context);
        }

        /**
         *
         * @param args UUID. The contact's id (if not null)
         *             String. The contact's currency filter
         *             int. The debtor/creditor filter
         *             int. The outstanding/paid filter
         * @return String.
         */
        @Override
        public String doInBackground(Object[] args) {
            // A cancelled task returns null, which onPostExecute ignores.
            if (isCancelled()) return null;

            DebtListFragment2 fragment = fragmentRef.get();
            // A fragment collected before the load started gives null, as a detached one does.
            if (fragment == null) return null;

            StringBuilder totalString = new StringBuilder();
            String separator = "";

            UUID contactId = (UUID) args[0];
            String contactCurrency = (String) args[1];
            int debtorFilter = (int) args[2];
            int paidFilter = (int) args[3];

            // Only IllegalStateException is caught; a bad currency code or amount string
            // propagates out of the task.
            try {
                List<String[]> balances = DebtDatabase.getInstance(fragment.requireActivity()).getBalancesByCurrency(contactId, contactCurrency,
                        debtorFilter, paidFilter);

                for (String[] balance : balances) {
                    //create a currency formatter with the appropriate symbol
                    NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
                    BigDecimal amount = new BigDecimal(balance[1]);
                    nf.setCurrency(Currency.getInstance(balance[0]));

                    // The database balance is negated when debtorFilter is 0, so own liabilities
                    // show without a minus sign, for example -12.50 shows as 12.50.
                    if (debtorFilter==0){
                        //if own debts (liabilities) then the replace minus sign
                        amount = amount.multiply(BigDecimal.ONE.negate());
                    }

                    totalString.append(separator);
                    totalString.append(nf.format(amount));
                    // The separator is set only after the first append, so the text reads "A, B"
                    // with no leading separator (resource text plus a space).
                    separator = fragment.getResources().getString(R.string.number_separator) + " ";
                }

            } catch (IllegalStateException ex) {
                return null;
            }

            //Return result of load operation
            return totalString.toString();
        }

        @Override
        public void onPostExecute(Object result) {
            String totalText = (String) result;
            //Check loader was successful, and return value is correct type
            if (totalText == null) {
                return;
            }

            DebtListFragment2 fragment = fragmentRef.get();
            if (fragment == null || fragment.isRemoving() || !fragment.isAdded()) {
                return;
            }

            fragment.totalTextView.setText(totalText);
        }
    }

    /*
        An async task to close all debts in the background
     */
    public static class CloseAllDebtsTask extends AsyncTask {
        public WeakReference<DebtListFragment2> fragmentRef;

        public CloseAllDebtsTask(DebtListFragment2 context) {
            fragmentRef = new WeakReference<>(context);
        }

        /**
         *
         * @param loader ArrayList<Debt>. The list of debts to be archived.
         * @return null.
         */
        @Override
        public Object doInBackground(Object[] loader) {
            // These are the same Debt objects held in the fragment's list, so they are changed in
            // place.
            ArrayList<Debt> debts = (ArrayList<Debt>) loader[0];

            DebtListFragment2 fragment = fragmentRef.get();
            // A fragment collected before the task ran leaves the debts as they are, with no
            // context to reach the database.
            if (fragment == null) return null;

            String systemMessage = fragment.getResources().getString(R.string.transaction_list_system_auto_close);

            Activity activity = fragment.requireActivity();

            ContentResolver cr = activity.getContentResolver();
            // One timestamp is shared by every settled date and system payment in this batch.
            Date closeDate = new Date();
            boolean permissionsOK = true;

            //check any permissions are granted for versions >= 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
                    != PackageManager.PERMISSION_GRANTED) {

                permissionsOK = false;
            }

            for (int i = 0; i < debts.size(); i++) {
                Debt debt = debts.get(i);
                debt.settled = true;
                debt.settledDate = closeDate;

                //delete any existing calendar entries
                if (permissionsOK && debt.eventId != null) {
                    Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, debt.eventId);
                    cr.delete(deleteUri, null, null);
                }
                debt.eventId = null;

                //save to the database
                DebtDatabase.getInstance(activity).saveDebt(debt);

                //Determine the required payment
                BigDecimal amount = (new BigDecimal(debt.amountOwed)).add(new BigDecimal(debt.paidAmount));
                String amountStr = null;
                String type = null;

                switch (amount.compareTo(BigDecimal.ZERO)) {
                    case -1:
                        amountStr = amount.toString().replace("-", "");
                        type = "2";
                        break;
                    case 1:
                        amountStr = "-" + amount.toString();
                        type = "1";
                        break;
                    case 0:
                        break;
                }

                //add a system payment
                if (amountStr != null) {
                    ContentValues values = new ContentValues();
                    values.put("payment_id", UUID.randomUUID().toString());
                    values.put("debt_id_fk", debt.uuid.toString());
                    values.put("payment_date", closeDate.getTime());
                    values.put("amount", amountStr);
                    values.put("description", systemMessage);
                    values.put("type", type);

                    ((SQLiteDatabase) DebtDatabase.getInstance(activity).delegate).replace("payments", null, values);
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            DebtListFragment2 fragment = fragmentRef.get();
            if (fragment == null || fragment.isRemoving() || !fragment.isAdded()) {
                return;
            }

            //Data update successful, refresh list
            fragment.debtList.clear();
            fragment.refreshList();
            fragment.updateEmptyView();
            // debtList is cleared rather than reloaded because every listed debt was just
            // archived. The total is shown as zero in whatever currency currencyFormat holds at
            // this point.
            fragment.totalTextView.setText(fragment.currencyFormat.format(0L));
        }
    }

    /**
     * Inner class because binding reads the fragment's currencyFormat and contactFilter.
     */
    public class DebtListAdapter extends RecyclerView.Adapter {
        public List<Debt> debts;

        public DebtListAdapter(List<Debt> debts){
            this.debts = debts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_debt, viewGroup, false);
            return new DebtViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            DebtViewHolder holder = (DebtViewHolder) viewHolder;
            Debt d = debts.get(i);
            holder.debt = d;

            boolean arch = d.settled;

            // currency must be an ISO 4217 code, otherwise Currency.getInstance throws
            // IllegalArgumentException during binding.
            holder.currency = Currency.getInstance(d.currency);
            // Row amount is base (contactName) plus paidAmount, for example "50" plus "-20" gives
            // 30. Archived debts show the base 50 instead.
            BigDecimal baseAmount = new BigDecimal(holder.debt.amountOwed);
            BigDecimal amount = baseAmount.add(new BigDecimal(holder.debt.paidAmount));

            // This changes the fragment-wide currencyFormat, so any later use of it sees the
            // currency of the last bound row. Before any row is bound, it holds the Settings2
            // currency.
            currencyFormat.setCurrency(holder.currency);

            //show debtor/creditor colour and label instead of the name if filtering by contact
            if(contactFilter){
                holder.debtorColourView.setVisibility(View.VISIBLE);
                holder.debtorColourView.setBackgroundResource(holder.debt.debtor ? R.color.colorOwedToMe : R.color.colorOwedByMe);
                holder.nameView.setText(holder.debt.debtor ? R.string.debtor_tab : R.string.creditor_tab);
            } else {
                holder.nameView.setText(holder.debt.contactName);
                holder.debtorColourView.setVisibility(View.GONE);
            }

            if (holder.debt.description!=null && !holder.debt.description.equals("")){
                //Pre-populate the description
                holder.descriptionLayout.setVisibility(View.VISIBLE);
                holder.descriptionView.setText(holder.debt.description);
            } else {
                holder.descriptionLayout.setVisibility(View.GONE);
            }

            //Display paid date or amount as needed
            int date_message = R.string.debt_list_item_date_due;
            // Archived debts show settledDate with the paid label, others their dueDate. With
            // neither, "-" is shown under the due label. The doubled quote in the pattern prints a
            // literal apostrophe before the two-digit year.
            if (arch || holder.debt.dueDate != null) {
                //show paid date label
                date_message = arch ? R.string.debt_list_item_date_paid : R.string.debt_list_item_date_due;

                //display appropriate date
                holder.dateDuePaidView.setText(DateFormat.format("d MMM ''yy", arch ? holder.debt.settledDate : holder.debt.dueDate).toString());
            } else {
                //show not due
                holder.dateDuePaidView.setText("-");
            }
            holder.duePaidLabelView.setText(date_message);

            //set debt.created date text
            holder.dateIncurredView.setText(DateFormat.format("d MMM ''yy", holder.debt.createdDate));

            //display settled amount or full debt
            holder.amountView.setText(currencyFormat.format(!holder.debt.settled ? amount : baseAmount));

            //Show paid marker for settled debts
            holder.paidView.setVisibility(holder.debt.settled ? View.VISIBLE : View.GONE);

            //set currency amount text colour if unpaid debt, or fully paid
            holder.amountView.setTextColor(ContextCompat.getColor(requireActivity(), !holder.debt.settled ? R.color.black : R.color.colorOwedByMe));
        }

        @Override
        public int getItemCount() {
            return debts.size();
        }
    }

    /**
     * debt is set on each bind, so onClick always opens the debt currently shown.
     */
    public class DebtViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView debtorColourView;
        public TextView nameView;
        public View descriptionLayout;
        public TextView descriptionView;
        public TextView dateIncurredView;
        public TextView duePaidLabelView;
        public TextView dateDuePaidView;
        public TextView amountView;
        public TextView paidView;

        public Debt debt;
        public Currency currency;

        public DebtViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            debtorColourView = (ImageView) itemView.findViewById(R.id.debt_list_item_debtorColourImageView);
            nameView = (TextView) itemView.findViewById(R.id.debt_list_item_nameTextView);
            dateIncurredView = (TextView) itemView.findViewById(R.id.debt_list_item_dateIncurredTextView);
            dateDuePaidView = (TextView) itemView.findViewById(R.id.debt_list_item_dateDuePaidTextView);
            descriptionLayout = itemView.findViewById(R.id.debt_list_item_descriptionLayout);
            descriptionView = (TextView) itemView.findViewById(R.id.debt_list_item_descriptionTextView);
            duePaidLabelView = (TextView) itemView.findViewById(R.id.debt_list_item_DuePaidTextView);
            dateDuePaidView = (TextView) itemView.findViewById(R.id.debt_list_item_dateDuePaidTextView);
            amountView = (TextView) itemView.findViewById(R.id.debt_list_item_amountTextView);
            paidView = (TextView) itemView.findViewById(R.id.debt_list_item_paidTextView);
        }


        /**
         * Filter and sort values let the pager act on the same set of debts; request code 1 routes
         * the result to case 1.
         */
        @Override
        public void onClick(View View) {
            //Show the pager to edit/view the debt
            Intent pagerIntent = new Intent(requireActivity(), DebtPagerActivity.class);
            //Pass the debt id from the clicked view
            pagerIntent.putExtra("com.torrinor.PDM.debt_id", debt.uuid);

            //need to provide filter values in case of deletion
            pagerIntent.putExtra("com.torrinor.android.PDM.contactID", contactId);
            pagerIntent.putExtra("com.torrinor.android.PDM.currency", currencyCode);
            pagerIntent.putExtra("com.torrinor.android.PDM.debt_state", debtorFilter);
            pagerIntent.putExtra("com.torrinor.android.PDM.paid_state", paidFilter);
            //for returning to the correct sort order when editing is complete
            pagerIntent.putExtra("com.torrinor.android.PDM.sort_by", sortBy);
            pagerIntent.putExtra("com.torrinor.android.PDM.sort_ascending", sortAscending);

            startActivityForResult(pagerIntent, 1);
        }
    }
}
