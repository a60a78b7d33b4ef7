package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Single-choice list built from a string-array resource. The chosen index goes back only when OK
 * is pressed.
 */
public class ListPickerDialog extends DialogFragment {

	/**
	 * Item that is currently selected
	 */
	public int selectedItem;

	/**
	 * Method used to get a new instance of this dialog
	 *
	 * @param listPickerContent StringArray resource that contains the list of items that will be displayed
	 * @param listPickerTitle	Title string resource of the list
	 * @param selectedItem      Currently selected item
	 * @param addCancelButton   Whether a cancel button is shown
	 * @return New instance of the dialog
	 */
	public static ListPickerDialog newInstance(int listPickerContent, int listPickerTitle, int selectedItem, boolean addCancelButton) {
		Bundle args = new Bundle();
		args.putInt("com.torrinor.android.pdm.array_list", listPickerContent);
		args.putInt("com.torrinor.android.pdm.list_picker_title", listPickerTitle);
		args.putInt("com.torrinor.android.pdm.list_choice", selectedItem);
		args.putBoolean("com.torrinor.android.pdm.cancel", addCancelButton);
		ListPickerDialog listPicker = new ListPickerDialog();
		listPicker.setArguments(args);
		return listPicker;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		//Get the arguments
		int listPickerContent = requireArguments().getInt("com.torrinor.android.pdm.array_list");
		// Each build starts again from the choice passed to newInstance, because choices recorded
		// by the listener are not written back to the arguments.
		selectedItem = requireArguments().getInt("com.torrinor.android.pdm.list_choice");
		boolean addCancelButton = requireArguments().getBoolean("com.torrinor.android.pdm.cancel");
		int listPickerTitle = requireArguments().getInt("com.torrinor.android.pdm.list_picker_title");

		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		//Set up the builder
		builder.setTitle(listPickerTitle);
		//Single choice list of the array items
		// listPickerContent must name an array resource, otherwise getTextArray throws
		// Resources.NotFoundException.
		builder.setSingleChoiceItems(listPickerContent, selectedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This only records the choice. The value sent on OK is the last one recorded
				// here, or the initial one if nothing was recorded.
				selectedItem = which;
			}
		});
		//Set the ok button
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Send the result
				if (getTargetFragment() == null) {
					return;
				}
				Intent i = new Intent();
				i.putExtra("com.torrinor.android.pdm.list_choice", selectedItem);
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
			}
		});
		//Set the cancel button (optional)
		if(addCancelButton) {
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Nothing to send, the dialog just closes
				}
			});
		}

		return builder.create();
	}
}
