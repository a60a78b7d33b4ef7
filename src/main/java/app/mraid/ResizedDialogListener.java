/*
 * Dismiss listener that tears down a resized ad: it notifies the owning AdDialog and, when the
 * view is a ResizableView, the view itself, then empties the container and calls the close
 * callback.
 */
package app.mraid;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import ad.logging.ErrorLogger;

public class ResizedDialogListener implements DialogInterface.OnDismissListener {
	public final AdDialog owner;
	public final View resizableView;
	public final RelativeLayout container;
	public final CloseCallback callback;

	public ResizedDialogListener(
			AdDialog owner,
			View resizableView, RelativeLayout container, CloseCallback callback) {
		super();
		this.owner = owner;
		this.resizableView = resizableView;
		this.container = container;
		this.callback=callback;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			// owner may be null; the view is notified only if it is a ResizableView.
			if (this.owner != null) {
				owner.onDialogDismissed();
			}
			if (this.resizableView instanceof ResizableView) {
				((ResizableView) this.resizableView).onDialogDismissed();
			}
			// An exception in any earlier step is logged and skips this and the callback.
			container.removeAllViews();
			callback.onClose();
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("ADFDialogF->showResizedADFDialog->onDismiss: "));
		}

	}
}
