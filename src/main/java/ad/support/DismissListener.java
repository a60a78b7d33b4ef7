/*
 * Dialog button listener that closes the dialog on any click, whichever button was pressed.
 */
package ad.support;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
}
