/*
 * Closes whichever dialog it is attached to when a button is pressed, through one shared instance.
 */
package debts;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
  public static final DismissClickListener instance = new DismissClickListener();

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
