package dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.torrinor.pdm.R;

import java.util.Calendar;
import java.util.UUID;

import debts.Record;

/**
 * Form that adds a transaction to a debt or edits an existing one. Decreasing amounts are stored
 * with a leading minus sign, and the type is stored as a number string in the record's currency
 * field.
 */
public class TransactionDialog extends DialogFragment implements View.OnClickListener {

	public static final int NO_FLAGS = 0;
	/**
	 * Indicates what type of transaction must be added
	 */
	public int transactionType;
	/**
	 * Amount of the transaction
	 */
	public String amount;
	/**
	 * description of the transaction
	 */
	public String description;
	/**
	 * Date of the transaction
	 */
	public Calendar date;
	/**
	 * Id of the debt the transaction must be added to
	 */
	public UUID debtId;
	/**
	 * Transaction that is going to be edited
	 */
	public Record transaction;
	/**
	 * Reference to the amount edit text
	 */
	public EditText amountEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Get the param data from the bundle
		debtId = (UUID) requireArguments().getSerializable("com.torrinor.android.pdm.transaction_debtId");
		// When no transaction is passed, a new one is created when the view is built. debtId is
		// written into the record on OK, also when editing.
		transaction = (Record) requireArguments().getSerializable("com.torrinor.android.pdm.transaction_transaction");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialogfragment_transaction, null);

		//Get view elements
		amountEditText = v.findViewById(R.id.amount_EditText);
		EditText descriptionEdittext = v.findViewById(R.id.description_editText);
		DatePicker datePicker = v.findViewById(R.id.date_DatePicker);
		RadioGroup transactionTypeRadioGroup = v.findViewById(R.id.transactionType_RadioGroup);
		Button okButton = v.findViewById(R.id.ok_button);
		Button cancelButton = v.findViewById(R.id.cancel_button);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		//Get the calendar
		date = Calendar.getInstance();

		//Fill the views with the transaction being edited
		if(transaction!=null){
			date.setTime(transaction.date);
			// A decreasing amount is stored with a minus sign. It is stripped for display and
			// added back on OK, so "-12.5" shows as "12.5".
			amount = transaction.amount.replace("-","");
			amountEditText.setText(amount);
			description = transaction.description;
			descriptionEdittext.setText(description);
			// type must hold an integer string, otherwise parseInt throws
			// NumberFormatException.
			transactionType = Integer.parseInt(transaction.type);
		}else{
			transaction = new Record();
		}

		//Set the radioGroup
		transactionTypeRadioGroup.check(
				transactionType <= 1 ?
						R.id.decrease_RadioButton :
						R.id.increase_RadioButton
		);

		//Set date
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH);
		int day = date.get(Calendar.DAY_OF_MONTH);

		//Set listeners
		transactionTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int item) {
				switch (item) {
					case R.id.decrease_RadioButton:
						transactionType = 0;
						break;

					case R.id.increase_RadioButton:

						transactionType = 3;
						break;
				}
			}
		});

		amountEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// amount stays null until the user types, so OK on a new transaction shows the
				// error until an amount is entered.
				amount = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		descriptionEdittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				description = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The start date's time of day is kept, and months are 0-based on both sides.
				date.set(year, monthOfYear, dayOfMonth);
			}
		});

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_button) {
			// Digits with at most one dot, ending in at least one digit: "12", "12.5" and ".5"
			// pass, while "12.", "-3", "1,5" and an empty field fail.
			if(amount==null || !amount.matches("^\\d*\\.?\\d+$")){
				amountEditText.setError(getString(R.string.transaction_list_dialog_amount_required_error));
				return;
			}

			//Decreasing transactions are stored as negative amounts
			if(transactionType <= 1){
				amount = "-" + amount;
			}

			//Set the results
			transaction.debtId = debtId;
			transaction.amount = amount;
			transaction.description = description;
			transaction.date = date.getTime();
			transaction.type = String.valueOf(transactionType);

			//Send the result
			if (getTargetFragment() != null) {
				Intent i = new Intent();
				//Put the transaction object into the result
				Bundle b = new Bundle();
				b.putSerializable("com.torrinor.android.pdm.transaction_transactionObject", transaction);
				i.putExtras(b);
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
			}
			dismiss();

		} else if (v.getId()==R.id.cancel_button) {
			dismiss();
		}
	}
}
