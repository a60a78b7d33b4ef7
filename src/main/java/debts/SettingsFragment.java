/*
 * Lets the user edit the app's settings, pin lock and database backups. onCreate copies the saved
 * currency, reminder and pin-timeout values from the shared Settings2 instance into fields, and
 * the spinners built in onCreateView change only those fields. Nothing is written to preferences
 * until the accept menu item is chosen; cancel just finishes the activity. The pin, upgrade and
 * document-picker buttons start activities for a result, and onActivityResult switches on the
 * request code to update the pin state, export the database file, or check a picked file and ask
 * before handing it to UriConfirmClickListener.
 */
package debts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.torrinor.pdm.AppOpenManager;
import com.torrinor.pdm.CustomPinActivity;
import com.torrinor.pdm.R;
import com.torrinor.pdm.UpgradeActivity2;

import app.core.DebtDatabase;
import dialogs.MessageDialog;
import lock.PinLockManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Holds the unsaved edits in fields, so the listeners, onActivityResult and the accept handler all
 * read and write the same values.
 */
public class SettingsFragment extends Fragment {

    private static final String SETTINGS_DIALOG_CHOICE_ID = "PinEnabledDialog";
    private static final String DIALOG_RESTART_APP_TAG = "RestartAppDialog";

    /**
     * These request codes are used with startActivityForResult and setTargetFragment, and
     * onActivityResult tells results apart only by these values, so each must stay distinct.
     */
    private static final int UPGRADE_FOR_APP_CODE = 1003;
    private static final int SET_PIN_CODE = 1004;
    private static final int DISABLE_PIN_CODE = 1005;
    private static final int CHANGE_PIN_CODE = 1006;
    private static final int DIALOG_PIN_ENABLED = 1007;
    private static final int EXPORT_DATABASE_CODE = 1008;
    private static final int IMPORT_DATABASE_CODE = 1009;
    private static final int DIALOG_RESTART_APP = 1010;

    /** Current currency code */
    public String currency;

    /** Currency codes, in the same order as the display names */
    public String[] currencyCodes;
    /**
     * Parallel to currencyCodes: a spinner position indexes both arrays, so their lengths and
     * order must match.
     */
    public String[] currencyNames;

    /** Selected calendar reminder value */
    public static int reminder;

    /** Reminder values */
    public int[] reminderValues;
    /**
     * Spinner position, used directly as an index into R.array.pin_timeout_array, so that array
     * needs an entry for every position of settings_pin_timeout_array.
     */
    public int pinTimeoutIndex;
    public Button enablePinButton;
    public Button disablePinButton;
    public Spinner pinTimeoutSpinner;
    /**
     * Shared settings object; the accept handler writes the edited values back into its fields and
     * its preferences.
     */
    public Settings2 settings;
    /**
     * Mirrors whether the lock has a pin, and is updated only when a pin activity returns
     * RESULT_OK.
     */
    public boolean pinEnabled;
    public Button upgradeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained fragment keeps this instance across configuration changes, so the unsaved
        // edits held in fields survive a rotation.
        setRetainInstance(true);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called, and the
        // accept and cancel items would not appear.
        setHasOptionsMenu(true);
        settings = Settings2.getInstance(requireActivity());
        reminderValues = getResources().getIntArray(R.array.calendar_reminder_array);
        // Working copies taken from the saved settings; the spinners below start from these
        // values.
        currency = settings.currency;
        reminder = settings.reminderMinutes;
        pinTimeoutIndex = settings.pin;
        currencyCodes = CurrencyList.getInstance().codes;
        currencyNames = CurrencyList.getInstance().names;
        pinEnabled = PinLockManager.getInstance().appLock.isPinSet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings, container, false);

        //Currency spinner
        Spinner currenciesSpinner = view.findViewById(R.id.currencies_spinner);
        ArrayAdapter<String> currenciesAdapter = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_spinner_item, currencyNames);
        currenciesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currenciesSpinner.setAdapter(currenciesAdapter);
        // The saved code's position in currencyCodes selects the name at the same position, which
        // relies on the two arrays being in the same order.
        currenciesSpinner.setSelection(Arrays.asList(currencyCodes).indexOf(currency));

        currenciesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen position back to a code; only the field changes until the user
                // accepts.
                currency = currencyCodes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Reminder spinner
        Spinner reminderSpinner = view.findViewById(R.id.settings_reminderSpinner);
        ArrayAdapter reminderAdapter = ArrayAdapter.createFromResource(requireActivity(),
                R.array.settings_reminder_array, android.R.layout.simple_spinner_item);
        reminderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reminderSpinner.setAdapter(reminderAdapter);

        // A linear search finds the position of the saved reminder; for example, if the values
        // were 0, 15 and 30 and reminder were 15, counter stops at 1.
        int counter = 0;
        /* Get reminder setting and show it in the reminder spinner */
        for (int reminderValue : reminderValues) {
            if (reminderValue == reminder) break;
            counter++;
        }
        reminderSpinner.setSelection(counter);

        //Reminder listener
        reminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Assumes the labels in settings_reminder_array are in the same order as the
                // values in calendar_reminder_array.
                reminder = reminderValues[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Not upgraded -> upgrade screen, pin enabled -> change the pin, else -> set the pin
        enablePinButton = view.findViewById(R.id.enable_pin_button);
        enablePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When settings.adverts is false, the user goes to the upgrade screen instead, and
                // its result arrives under UPGRADE_FOR_APP_CODE.
                if (!settings.adverts) {
                    Intent intent = new Intent(requireActivity(), UpgradeActivity2.class);
                    startActivityForResult(intent, UPGRADE_FOR_APP_CODE);
                } else {
                    Intent intent = new Intent(requireActivity(), CustomPinActivity.class);
                    // Type 2 opens the pin activity for an existing pin and type 0 for none; both
                    // use SET_PIN_CODE, so their results are handled the same way.
                    if (pinEnabled) {
                        intent.putExtra("type", 2);
                        startActivityForResult(intent, SET_PIN_CODE);
                    } else {
                        intent.putExtra("type", 0);
                        startActivityForResult(intent, SET_PIN_CODE);
                    }
                }
            }
        });

        disablePinButton = view.findViewById(R.id.disable_pin_button);
        disablePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(requireActivity(), CustomPinActivity.class);
                // Type 1 asks the pin activity to remove the pin; RESULT_OK comes back under
                // DISABLE_PIN_CODE.
                intent.putExtra("type", 1);
                startActivityForResult(intent, DISABLE_PIN_CODE);
            }
        });


        //Pin timeout listener
        pinTimeoutSpinner = view.findViewById(R.id.pin_timeout_spinner);
        ArrayAdapter pinTimeoutAdapter = ArrayAdapter.createFromResource(requireActivity(),
                R.array.settings_pin_timeout_array, android.R.layout.simple_spinner_item);
        pinTimeoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pinTimeoutSpinner.setAdapter(pinTimeoutAdapter);
        // Restores the saved index; the listener below then tracks changes in pinTimeoutIndex
        // only.
        pinTimeoutSpinner.setSelection(pinTimeoutIndex);

        pinTimeoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pinTimeoutIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Must run after the enable and disable buttons and the timeout spinner are assigned,
        // because updatePinButtons uses all three.
        updatePinButtons(pinEnabled);

        //Rate the app listener
        Button rateAppButton = view.findViewById(R.id.rate_app_button);
        rateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL from R.string.url with whatever app handles ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url))));
            }
        });

        //Share this app button
        Button shareAppButton = view.findViewById(R.id.share_app_button);
        shareAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The try means that if no app can handle the chooser intent, the tap does nothing
                // instead of crashing.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.main_intent_text, getResources().getString(R.string.url)));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.main_intent_subject));
                    intent.setType("text/plain");
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.main_intent_chooser_title));
                    startActivity(chooserIntent);
                } catch (ActivityNotFoundException ignored) { }
            }
        });

        upgradeButton = view.findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireActivity(), UpgradeActivity2.class);
                startActivityForResult(intent, UPGRADE_FOR_APP_CODE);
            }
        });
        // The upgrade button is usable only while settings.adverts is false; a successful upgrade
        // disables it in onActivityResult.
        upgradeButton.setEnabled(!settings.adverts);

        Button exportDbButton = view.findViewById(R.id.export_db_button);

        exportDbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static AppOpenManager.canShowAd flag before the system document
                // picker takes over.
                AppOpenManager.canShowAd = false;
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // The pattern has no colons or slashes, so the timestamp can be part of a file
                // name.
                String date = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
                // EXTRA_TITLE only suggests a name to the picker; the user can change it. The
                // ".db" suffix matches the suffix that import checks for.
                intent.putExtra(Intent.EXTRA_TITLE, "DM-v" + 8 + "--" + date + ".db");
                startActivityForResult(intent, EXPORT_DATABASE_CODE);
            }
        });

        Button importDbButton = view.findViewById(R.id.import_db_button);

        importDbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppOpenManager.canShowAd = false;
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // Any file type can be picked here; the choice is checked by name in the
                // IMPORT_DATABASE_CODE branch.
                startActivityForResult(intent, IMPORT_DATABASE_CODE);
            }
        });

        TextView tv = (TextView) view.findViewById(R.id.settings_fragment_version_number);

        // The shown version is the label string followed by a fixed literal, not read from the
        // package.
        tv.setText(getResources().getString(R.string.settings_app_version) + "3.14.4-play-free (257)");

        return view;
    }

    /**
     * @param requestCode = request code
     * @param resultCode  = result of the request
     * @param data        = data returned with the result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only a result with a matching request code is acted on; unknown codes reach default and
        // are ignored.
        switch (requestCode) {
            case SET_PIN_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    pinEnabled = true;
                    updatePinButtons(true);
                    // Applies the timeout for the current spinner index right away, even though
                    // the index is saved to preferences only on accept.
                    PinLockManager.getInstance().appLock.setTimeout(getResources().getIntArray(R.array.pin_timeout_array)[pinTimeoutIndex]);
                    // Once the pin is set, a dialog offers to share the app, and its answer comes
                    // back under DIALOG_PIN_ENABLED.
                    showPinEnabledDialog();
                }
                break;

            case DISABLE_PIN_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(requireActivity(), R.string.pin_toast_disabled, Toast.LENGTH_SHORT).show();
                    pinEnabled = false;
                    // Greys out the disable button and the timeout spinner and relabels the enable
                    // button as "set pin".
                    updatePinButtons(false);
                }
                break;
            case CHANGE_PIN_CODE:
                if (resultCode == Activity.RESULT_OK){
                    showPinEnabledDialog();
                }
                break;
            case DIALOG_PIN_ENABLED:
                // RESULT_OK from the pin-enabled dialog opens a share chooser with the settings
                // share text.
                if (resultCode == Activity.RESULT_OK) {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.settings_intent_text));
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_intent_subject));
                    i.setType("text/plain");
                    Intent chooserIntent = Intent.createChooser(i, getString(R.string.settings_intent_chooser_title));
                    startActivity(chooserIntent);
                }
                break;
            case EXPORT_DATABASE_CODE:
                // The picker's data holds the URI of the document the user created; the database
                // file is streamed into it.
                if (data != null) {
                    Uri targetUri = data.getData();
                    OutputStream outputStream = null;
                    InputStream inputStream = null;
                    Context context = getActivity();
                    try {
                        outputStream = context.getContentResolver()
                                .openOutputStream(targetUri);
                        // The live database file, "debtBase.db", is the source of the copy.
                        File new_database = requireActivity().getDatabasePath("debtBase.db");

                        if (new_database == null) {
                            Log.d("SettingsFragment", "Failed to get current BD");
                        }

                        // In SQLite's WAL mode, committed changes can sit in a separate log file
                        // beside the main file. Logging is switched off before the copy and
                        // switched back on in the finally block, whether the copy succeeds or
                        // throws.
                        DebtDatabase.getInstance(requireActivity()).setWriteAheadLogging(false);
                        inputStream = new FileInputStream(new_database);


                        if (outputStream != null) {
                            Log.e("SettingsFragment", "Output Stream Opened successfully");
                        }
                        // Copies in 1000-byte chunks until read returns -1: for example, a
                        // 2500-byte file is written as 1000, 1000 and 500 bytes.
                        byte[] buffer = new byte[1000];
                        int len = 0;
                        while ((len = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                            outputStream.write(buffer, 0, len);
                        }
                        inputStream.close();
                        outputStream.close();

                    } catch (Exception e) {
                        Log.e("SettingsFragment", "Exception occurred " + e.getMessage());
                        // Any failure, including a null stream, ends up here and is shown to the
                        // user as a short toast.
                        Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
                    } finally {
                        // A failed copy releases both streams here too; a closed stream closes
                        // again without effect.
                        try {
                            if (inputStream != null) inputStream.close();
                            if (outputStream != null) outputStream.close();
                        } catch (IOException ignored) {
                        }
                        // Runs after every copy attempt, so write-ahead logging is back on even
                        // after an exception.
                        DebtDatabase.getInstance(requireActivity()).setWriteAheadLogging(true);
                    }

                }
                break;
            case IMPORT_DATABASE_CODE:
                // Unlike export, import also requires RESULT_OK before it reads the picked URI.
                if (resultCode == Activity.RESULT_OK && data != null) {

                    final Uri targetUri = data.getData();
                    // Holds the display name of the picked file; the provider is asked first and
                    // the URI path is the fallback.
                    final String filename[] = new String[1];

                    final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

                    String scheme = targetUri.getScheme();
                    // For content URIs the provider's DISPLAY_NAME column gives the name the user
                    // sees, which may differ from the last part of the URI path.
                    if (scheme != null && scheme.equals("content")) {
                        Cursor cursor = getActivity().getContentResolver().query(targetUri, null, null, null, null);
                        try {
                            if (cursor != null && cursor.moveToFirst()) {
                                filename[0] = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            }
                        } finally {
                            // The cursor is closed in finally, so it is released even if reading
                            // the column throws.
                            if (cursor != null) cursor.close();
                        }
                    }

                    // Try retrieving filename from URI path
                    if (filename[0] == null) {
                        // Takes the text after the last slash: for example, a path
                        // "/backups/debts.db" gives "debts.db". A path with no slash leaves the
                        // name null.
                        String path = targetUri.getPath();
                        int cut = path.lastIndexOf('/');
                        if (cut != -1) {
                            filename[0] = path.substring(cut + 1);
                        }
                    }

                    // Only the ".db" suffix of the name is checked, not the file's contents; a
                    // missing or different suffix gives an error dialog with only an OK button.
                    if (filename[0] == null || !filename[0].endsWith(".db")) {

                        builder.setTitle(R.string.error);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.settings_dialog_incorrect_file_format);
                        builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());

                    } else {

                        builder.setTitle(R.string.warning);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setCancelable(true);
                        builder.setMessage(R.string.settings_dialog_import_database);
                        // Confirming passes this fragment and the picked URI to
                        // UriConfirmClickListener; cancelling closes the dialog and nothing else
                        // happens.
                        builder.setPositiveButton(R.string.ok, new UriConfirmClickListener(this, targetUri));
                        builder.setNegativeButton(R.string.cancel, (dialog, which) -> { });

                    }

                    // Only one dialog is built, error or confirmation, and it is shown here for
                    // both branches.
                    builder.create().show();
                }
                break;
            case UPGRADE_FOR_APP_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful upgrade the upgrade button is disabled, and a dialog
                    // targeted at this fragment with DIALOG_RESTART_APP tells the user to restart
                    // the app.
                    upgradeButton.setEnabled(false);
                    MessageDialog dialog = MessageDialog.newInstance(R.string.ok, null, R.string.dialog_restart_app, null, null);
                    dialog.setTargetFragment(this, DIALOG_RESTART_APP);
                    dialog.show(requireActivity().getSupportFragmentManager(), DIALOG_RESTART_APP_TAG);
                }
            default:
                break;
        }
    }

    /**
     * Shows a dialog after the pin was enabled.
     * Asks the user if he’d like to share this app.
     */
    public final void showPinEnabledDialog() {
        // The dialog targets this fragment with DIALOG_PIN_ENABLED, and onActivityResult reads its
        // answer under that code.
        MessageDialog dialog = MessageDialog.newInstance(R.string.yes, R.string.no, R.string.settings_dialog_set_pin_message, R.string.settings_dialog_set_pin_title, android.R.drawable.ic_dialog_alert);
        dialog.setTargetFragment(this, DIALOG_PIN_ENABLED);
        dialog.show(requireActivity().getSupportFragmentManager(), SETTINGS_DIALOG_CHOICE_ID);
    }


    /**
     * Overwrites debtBase.db with the bytes at uri, with write-ahead logging off during the copy
     * and turned back on afterwards. A failure is logged and shown to the user as a toast.
     */
    public void importDatabase(Context context, Uri uri)
    {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        // The copy runs the opposite way to export: the picked document is the source, and the
        // live database file is overwritten in place.
        try {
            inputStream = context.getContentResolver()
                    .openInputStream(uri);
            File new_database = requireActivity().getDatabasePath("debtBase.db");

            if (new_database == null) { Log.d("SettingsFragment", "Failed to get current BD"); }

            DebtDatabase.getInstance(requireActivity()).setWriteAheadLogging(false);
            // A FileOutputStream on an existing file truncates it, so from here on the old
            // database contents are gone even if the copy later fails.
            outputStream = new FileOutputStream(new_database);

            Log.e("SettingsFragment", "Output Stream Opened successfully");
            byte[] buffer = new byte[1000];
            int len = 0;
            // Same chunked loop as export: 1000-byte reads, and only the count read in each pass
            // is written.
            while ((len = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                outputStream.write(buffer, 0, len);
            }
            inputStream.close();
            outputStream.close();

        } catch (Exception e) {
            Log.e("SettingsFragment", "Exception occurred " + e.getMessage());
            Toast.makeText(context, R.string.failed, Toast.LENGTH_SHORT).show();
        } finally {
            // A failed copy releases both streams here too; a closed stream closes again without
            // effect.
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException ignored) {
            }
            // Turns write-ahead logging back on after every import attempt, matching the export
            // path.
            DebtDatabase.getInstance(requireActivity()).setWriteAheadLogging(true);
        }

    }


    /**
     * Updates pin buttons’ states.
     *
     * @param enabled = whether a pin is set in the app
     */
    public final void updatePinButtons(boolean enabled) {
        // The disable button and the timeout spinner only make sense once a pin exists, so both
        // follow the flag; the enable button's label switches between changing and setting a pin.
        disablePinButton.setEnabled(enabled);
        pinTimeoutSpinner.setEnabled(enabled);
        enablePinButton.setText(enabled ? R.string.settings_change_pin_button : R.string.settings_set_pin_button);
    }

    /**
     * Handles item selections in the option menu.
     *
     * @param item = item selected by the user
     * @return true : successfully handled
     * false : item not handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items finish the hosting activity, and the activity's result code tells its
        // caller whether the settings were accepted.
        switch (item.getItemId()) {

            case R.id.menu_item_cancel_settings:
                // Cancelling writes nothing, so the edits held in fields are simply dropped.
                requireActivity().setResult(Activity.RESULT_CANCELED);
                requireActivity().finish();
                return true;

            case R.id.menu_item_accept_settings:
                // Each value goes both into the Settings2 field, which others read right away, and
                // into preferences under the keys "currency", "reminder" and "pin". apply writes
                // those in the background.
                settings.currency = currency;
                SharedPreferences.Editor currencyEditor = settings.preferences.edit();
                currencyEditor.putString("currency", currency);
                currencyEditor.apply();
                settings.reminderMinutes = reminder;
                SharedPreferences.Editor reminderEditor = settings.preferences.edit();
                reminderEditor.putInt("reminder", reminder);
                reminderEditor.apply();
                settings.pin = pinTimeoutIndex;
                SharedPreferences.Editor pinEditor = settings.preferences.edit();
                pinEditor.putInt("pin", pinTimeoutIndex);
                pinEditor.apply();
                // The lock timeout is applied again from the same index that was just saved, so
                // the lock matches the stored choice.
                PinLockManager.getInstance().appLock.setTimeout(getResources().getIntArray(R.array.pin_timeout_array)[pinTimeoutIndex]);
                requireActivity().setResult(Activity.RESULT_OK);
                requireActivity().finish();
                return true;
            default:
                return false;
        }
    }

    /**
     * @param menu     = option menu
     * @param inflater = Menu inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the accept and cancel items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.fragment_settings_menu, menu);
    }
}
