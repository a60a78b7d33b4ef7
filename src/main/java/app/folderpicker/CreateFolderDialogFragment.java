/*
 * Shows a dialog that asks for a folder name and creates that folder inside the directory
 * currently open in the attached picker. The dialog is built in onCreateDialog, but its buttons
 * and text watcher are wired only in the show listener, because the button and text views can be
 * looked up only once the dialog is showing. Subclasses decide what counts as a valid name through
 * isValidName, which both enables the OK button while typing and guards the click itself.
 */
package app.folderpicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.Objects;

public abstract class CreateFolderDialogFragment extends DialogFragment {

    public FolderListener listener = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(com.torrinor.pdm.R.layout.nnf_dialog_folder_name);
        builder.setTitle(com.torrinor.pdm.R.string.nnf_new_folder);
        // Null listeners here only give the buttons their labels; the real click handlers are set
        // in onShow so that clicking OK does not dismiss the dialog on its own.
        builder.setNegativeButton(com.torrinor.pdm.R.string.nnf_new_folder_cancel, null);
        builder.setPositiveButton(com.torrinor.pdm.R.string.nnf_new_folder_ok, null);
        final Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogInterface) {
                final AlertDialog alertDialog = (AlertDialog) dialogInterface;
                // Throws NullPointerException with this message if the layout has no view with id
                // edit_text.
                final EditText text = Objects.requireNonNull((EditText) alertDialog.findViewById(com.torrinor.pdm.R.id.edit_text), "Could not find an edit text in the dialog");
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        alertDialog.cancel();
                    }
                });

                final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Starts disabled because the field starts empty; the text watcher below enables
                // it once the text passes isValidName.
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        String name = text.getText().toString();
                        // Checked again on click; an invalid name leaves the dialog open and does
                        // nothing.
                        if (isValidName(name)) {
                            if (listener != null) {
                                // listener must be a DirectoryPickerFragment or this cast throws
                                // ClassCastException; the new folder goes under its currentDir.
                                DirectoryPickerFragment picker = (DirectoryPickerFragment) listener;
                                File folder = new File(picker.currentDir, name);
                                // mkdir returns false when the folder already exists, its parent
                                // is missing or it can't be written, and then a toast is shown
                                // instead of navigating.
                                if (folder.mkdir()) {
                                    picker.navigateTo(folder);
                                } else {
                                    Toast.makeText(picker.getContext(), com.torrinor.pdm.R.string.nnf_create_folder_error, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                            // Reached for every valid name, whether creation succeeded, failed or
                            // no listener was set.
                            alertDialog.dismiss();
                        }
                    }
                });

                text.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(final Editable editable) {
                        button.setEnabled(isValidName(editable.toString()));
                    }

                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
                });
            }
        });
        return dialog;
    }

    public abstract boolean isValidName(String name);

    public interface FolderListener {}
}
