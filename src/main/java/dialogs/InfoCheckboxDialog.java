/*
 * Shows a message and an optional checkbox, taking both texts from resource ids in the fragment
 * arguments, with its own OK button in the layout. When the arguments carry a setting key,
 * pressing OK saves the checkbox state as a boolean under that key in the private "MySettingsFile"
 * preferences and then dismisses the dialog. Without a key nothing is saved.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torrinor.pdm.R;

public class InfoCheckboxDialog extends DialogFragment {

	public final static int NO_FLAGS = 0;

	/**
	 * CheckBox used to tell the system to hide this dialog
	 */
	public CheckBox hideCheckBox;

	/**
	 * Key of the setting that stores the checkbox state
	 */
	public String settingKey;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Build the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		//Get the arguments
		int messageRes = requireArguments().getInt("com.torrinor.android.pdm.message");
		// A label id of 0, which is also the default when the key is absent, means no checkbox is
		// wanted.
		int checkBoxRes = requireArguments().getInt("com.torrinor.android.pdm.checkbox", 0);
		settingKey = requireArguments().getString("com.torrinor.android.pdm.setting", null);
		//Display the dialog elements
		View v = requireActivity().getLayoutInflater().inflate(R.layout.dialogfragment_info_checkbox, null);
		builder.setView(v);
		TextView messageTextView = v.findViewById(R.id.infoDialog_messageTextView);
		messageTextView.setText(messageRes);
		hideCheckBox = v.findViewById(R.id.infoDialog_hideDialogCheckBox);
		if(checkBoxRes!=0){
			hideCheckBox.setText(checkBoxRes);
		}else{
			// GONE rather than INVISIBLE, so the hidden checkbox takes up no space below the
			// message.
			hideCheckBox.setVisibility(View.GONE);
		}
		// This button belongs to the inflated layout, not to the builder, so its handler must call
		// dismiss itself.
		Button okButton = v.findViewById(R.id.infoDialog_OkButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Save whether the dialog should be hidden
				if(settingKey!=null){
					SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("MySettingsFile",Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
					prefsEditor.putBoolean(settingKey, hideCheckBox.isChecked());
					// apply writes in the background, so dismissing right after it does not wait
					// for the disk write.
					prefsEditor.apply();
				}
				//Close the dialog
				dismiss();
			}
		});
		return builder.create();
	}
}
