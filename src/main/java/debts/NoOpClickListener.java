/*
 * Does nothing on click, leaving the dialog's default button behaviour unchanged.
 */
package debts;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
  public static final NoOpClickListener instance = new NoOpClickListener();

  @Override
  public void onClick(DialogInterface dialog, int which) {}
}
