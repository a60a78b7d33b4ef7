/*
 * Shows a date picker inside an alert dialog, starting from the Date stored in the fragment
 * arguments or from the current date when none is stored, and hands the picked date to the target
 * fragment when OK is pressed. Every change in the picker updates the shared calendar field and
 * writes the new date back into the arguments, so a dialog rebuilt from those arguments reopens on
 * the last picked day. Cancel sends nothing back. The arguments bundle must be set before the
 * dialog is shown.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torrinor.pdm.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends DialogFragment {
	/**
	 * Calendar object containing the simplified date data
	 */
	public Calendar calendar;

	public static final int NO_FLAGS = 0;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Get the param data from the bundle
		Date date = (Date) requireArguments().getSerializable("com.torrinor.android.pdm.date");
		//Set the date
		calendar = Calendar.getInstance();
		// getSerializable returns null when the key is absent, and the calendar then keeps the
		// current time.
		if(date!= null){
			calendar.setTime(date);
		}

		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, the same as the month the DatePicker expects, so January
		// is passed as 0 with no conversion.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		View v = requireActivity().getLayoutInflater().inflate(R.layout.dialogfragment_date_picker, null);

		DatePicker datePicker = v.findViewById(R.id.dialog_date_datePicker);
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(year, monthOfYear, dayOfMonth);
				// Storing the date back in the arguments lets onCreateDialog pick it up again when
				// the dialog is recreated.
				requireArguments().putSerializable("com.torrinor.android.pdm.date", calendar.getTime());
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.datepicker);
		builder.setView(v);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Send the result
				if (getTargetFragment() == null) {
					// Without a target fragment the result is dropped, but the dialog still
					// closes.
					return;
				}
				Intent i = new Intent();
				i.putExtra("com.torrinor.android.pdm.date", calendar.getTime());
				// The target gets the picked date as a Date extra under the same key used in the
				// arguments, tagged with the request code it registered.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Nothing to send, the dialog just closes
			}
		});

		return builder.create();
	}
}
