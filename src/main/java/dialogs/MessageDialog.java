package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torrinor.pdm.R;

/**
 * Message dialog whose text, title, icon and buttons come from resource ids passed to newInstance.
 * An id of 0 means that part is left out.
 */
public class MessageDialog extends DialogFragment {

	/**
	 * Text of the confirmation button
	 */
	public int okTextRes;

	/**
	 * Text of the cancel button
	 */
	public int cancelTextRes;

	/**
	 * Content text of the dialog
	 */
	public int messageRes;

	/**
	 * Title of the dialog
	 */
	public int titleRes;

	/**
	 * Icon of the dialog
	 */
	public int iconRes;

	/**
	 * Method for creating a new instance of this class
	 * @param okTextRes Text of the confirmation button, If left null no button will be shown
	 * @param cancelTextRes Text for the cancel button, if null no button will be shown
	 * @param messageRes Content of the dialog
	 * @param titleRes Title of the dialog
	 * @param iconRes Icon of the dialog
	 * @return New instance
	 */
	public static MessageDialog newInstance(Integer okTextRes, Integer cancelTextRes, Integer messageRes, Integer titleRes, Integer iconRes) {
		// A null id for a button, title or icon is stored as 0, so null and 0 both leave that part
		// out.
		final Bundle args = new Bundle();
		args.putInt("com.torrinor.android.pdm.ok", okTextRes!=null ? okTextRes : 0);
		args.putInt("com.torrinor.android.pdm.cancel", cancelTextRes!=null ? cancelTextRes : 0);
		// messageRes is unboxed here with no 0 fallback, so passing null throws
		// NullPointerException.
		args.putInt("com.torrinor.android.pdm.message", messageRes);
		args.putInt("com.torrinor.android.pdm.title", titleRes!=null ? titleRes : 0);
		args.putInt("com.torrinor.android.pdm.icon", iconRes!=null ? iconRes : 0);
		final MessageDialog dialog = new MessageDialog();
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * The fallback values apply only when a key is missing. Arguments built by newInstance always
	 * hold every key, so a stored 0 is kept and still hides that part.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Get the param data from the bundle
		okTextRes = requireArguments().getInt("com.torrinor.android.pdm.ok", R.string.ok);
		cancelTextRes = requireArguments().getInt("com.torrinor.android.pdm.cancel", R.string.cancel);
		messageRes = requireArguments().getInt("com.torrinor.android.pdm.message", R.string.dash);
		titleRes = requireArguments().getInt("com.torrinor.android.pdm.title", 0);
		iconRes = requireArguments().getInt("com.torrinor.android.pdm.icon", 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		//Build the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
		// Display the object data in Views
		if (titleRes != 0)
			builder.setTitle(titleRes);
		if (iconRes != 0)
			builder.setIcon(iconRes);
		builder.setMessage(messageRes);
		// Each button answers with an empty Intent: RESULT_OK here and RESULT_CANCELED below. When
		// there is no target fragment nothing is sent and the dialog just closes.
		if (okTextRes != 0)
			builder.setPositiveButton(okTextRes, new	DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Send the result
					if (getTargetFragment() == null) {
						return;
					}
					Intent i = new Intent();
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, i);
				}
			});
		if (cancelTextRes != 0)
			builder.setNegativeButton(cancelTextRes, new	DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Send the result
					if (getTargetFragment() == null) {
						return;
					}
					Intent i = new Intent();
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, i);
				}
			});
		return builder.create();
	}
}
