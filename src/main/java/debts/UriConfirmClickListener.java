/*
 * Runs the import of a chosen file once the user confirms in a dialog, holding the settings
 * fragment and the file Uri given at construction, and dismisses the dialog after the import
 * returns.
 */
package debts;

import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;

public final class UriConfirmClickListener implements DialogInterface.OnClickListener {
  public final SettingsFragment settingsFragment;
  public final Uri uri;

  public UriConfirmClickListener(SettingsFragment settingsFragment, Uri uri) {
    this.settingsFragment = settingsFragment;
    this.uri = uri;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    SettingsFragment settingsFragment = this.settingsFragment;
    Uri selectedFile = this.uri;
    try {
      settingsFragment.importDatabase(settingsFragment.getActivity(), selectedFile);
      dialog.dismiss();
    } catch (Exception e) {
      Log.e("SettingsFragment", "Exception occurred " + e.getMessage());
    }
  }
}
