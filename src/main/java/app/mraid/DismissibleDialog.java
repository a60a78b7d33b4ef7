/*
 * A RelativeLayout that stands in for a dialog by covering the activity's content view. The
 * constructor finds the content and title views, show2 adds the overlay on top and, for the
 * fullscreen translucent theme, collapses the title bar and hides the action bar, and dismiss
 * undoes both using the saved state. focusView must be set before show2, and keyTarget and
 * dismissListener before dismiss. dispatchKeyEvent handles the volume keys itself, then offers
 * keys to keyListener, then turns a released back key into dismiss when cancelable; touches
 * reaching the overlay are consumed.
 */
package app.mraid;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import ad.logging.ErrorLogger;

public class DismissibleDialog extends RelativeLayout implements DialogInterface {
	public int theme;
	public ViewGroup contentView;
	public View keyTarget;
	public boolean cancelable;
	public View.OnKeyListener keyListener;
	public DialogInterface.OnDismissListener dismissListener;
	/**
	 * Set by show2; when true, dismiss clears FLAG_FULLSCREEN. It starts true, so dismiss without
	 * show2 also clears the flag.
	 */
	public boolean titleBarShifted = true;
	public View titleView;
	/**
	 * The title bar parent's layout height from before show2 set it to 0; dismiss puts it back.
	 */
	public int savedParentHeight;
	/**
	 * Only when true does dismiss show the action bar again.
	 */
	public boolean actionBarWasShowing = false;
	/** Whether the mute key last muted the music stream; the next press unmutes it. */
	public boolean muted;
	/**
	 * show2 makes this view focusable and gives it focus, so it must be set first.
	 */
	public View focusView;
	public Activity activity;

	public DismissibleDialog(Context context, int theme) {
		super(context);
		try {
			// The context must be an Activity; otherwise the cast throws, the error is logged and
			// the remaining fields stay unset.
			this.activity = (Activity) context;
			this.theme = theme;
			contentView = (ViewGroup) activity
					.findViewById(android.R.id.content);
			this.titleView = activity.findViewById(android.R.id.title);
			this.setBackgroundColor(Color.TRANSPARENT);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.setLayoutParams(lp);
			this.setId(100);
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("ADFDialog->init: "));
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void show2() {
		// Detect whether the visible window frame is shifted down from the
		// decor view, e.g. by a title bar.
		Rect contentViewTop = new Rect();
		Rect windowTop = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getGlobalVisibleRect(contentViewTop);
		window.getDecorView().getWindowVisibleDisplayFrame(windowTop);
		// For example, a decor top of 0 and a frame top of 50 give 50 and a shifted flag; equal
		// tops give 0 and false.
		int titleBarHeight = windowTop.top - contentViewTop.top;
		titleBarShifted = (titleBarHeight) != 0;

		// Added as the last child of the content view, so it is drawn above the existing content.
		contentView.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		if (theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
			// Collapse the title bar
			if (titleView != null && titleView.getParent() != null) {
				View titleBar = (View) titleView.getParent();
				// Saved before zeroing so dismiss can restore the exact value.
				savedParentHeight = titleBar.getLayoutParams().height;
				titleBar.getLayoutParams().height = 0;
			}
			// Hide the action bar. Use a number of methods to get it, depending
			// on API presence and which kind of activity we are dealing with.
			if (activity.getActionBar() != null) {
				actionBarWasShowing = activity.getActionBar().isShowing();
				activity.getActionBar().hide();
			} else {
				// Try to get a support action bar through reflection
				try {
					// Looks up a public getSupportActionBar on the activity's class; a missing
					// method or any other failure is swallowed below and leaves
					// actionBarWasShowing false.
					Object actionBar = activity
							.getClass()
							.getMethod("getSupportActionBar", new Class[] {})
							.invoke(activity, new Object[] {});
					if (actionBar != null) {
						actionBarWasShowing = (Boolean) actionBar
								.getClass()
								.getMethod("isShowing", new Class[] {})
								.invoke(actionBar, new Object[] {});
						actionBar.getClass().getMethod("hide", new Class[] {})
								.invoke(actionBar, new Object[] {});
					}
				} catch (Exception e) {
					// No action bar to hide: no-op.
				}
			}
		} else {
			// Cleared so dismiss skips restoring the title bar height for other themes.
			titleView = null;
		}

		// Grab focus so that the back hardware key will be caught.
		requestFocus();
		focusView.setFocusable(true);
		focusView.requestFocus();
	}

	@Override
	public void cancel() {
		// Same as dismiss; cancelable only controls the back key.
		dismiss();
	}

	@Override
	@SuppressLint("NewApi")
	public void dismiss() {
		try {
			if (this.titleBarShifted) {
				this.activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			contentView.removeView(this);
			// Called after the view is removed but before the key listener is cleared and the bars
			// are restored; an exception in any step is logged and skips the steps after it.
			dismissListener.onDismiss(this);
			keyTarget.setOnKeyListener(null);
			if (activity.getActionBar() != null) {
				if (actionBarWasShowing) {
					activity.getActionBar().show();
				}
			} else {
				if (actionBarWasShowing) {
					try {
						Object actionBar = activity
								.getClass()
								.getMethod("getSupportActionBar",
										new Class[] {})
								.invoke(activity, new Object[] {});
						if (actionBar != null) {
							actionBar
									.getClass()
									.getMethod("show", new Class[] {})
									.invoke(actionBar, new Object[] {});
						}
					} catch (Exception e) {
						// No action bar to show: no-op.
					}
				}
			}
			// titleView is null here for any theme except the fullscreen one, so only that path
			// restores the height.
			if (titleView != null && titleView.getParent() != null) {
				View titleBar = (View) titleView.getParent();
				titleBar.getLayoutParams().height = savedParentHeight;
			}
		} catch (Exception e) {
			ErrorLogger.log(e, new StringBuilder("ADFDialog->init: "));
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Context la = getContext();
		boolean bVol = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				&& event.getAction() == KeyEvent.ACTION_UP) {
			AudioManager audio = (AudioManager) la
					.getSystemService(Context.AUDIO_SERVICE);
			// E.g. volume 0 gives -1, which is clamped to 0.
			int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
			if (vol < 0)
				vol = 0;
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			bVol = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
				&& event.getAction() == KeyEvent.ACTION_UP) {
			AudioManager audio = (AudioManager) la
					.getSystemService(Context.AUDIO_SERVICE);
			// E.g. volume 15 with a maximum of 15 gives 16, clamped back to 15.
			int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
			int maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			if (vol > maxVol)
				vol = maxVol;
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			bVol = true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE
				&& event.getAction() == KeyEvent.ACTION_UP) {
			AudioManager audio = (AudioManager) la
					.getSystemService(Context.AUDIO_SERVICE);
			// Flips muted first and passes the new value, so the first press mutes and the next
			// unmutes.
			audio.setStreamMute(AudioManager.STREAM_MUSIC, muted = !muted);
			bVol = true;
		}

		// Only key releases of the volume keys are consumed here; their presses go on to
		// keyListener and the default handling.
		if (bVol)
			return true;

		// keyListener sees every key not handled above, the back key included; returning true
		// skips the back handling below.
		if (keyListener != null
				&& keyListener.onKey(this, event.getKeyCode(), event)) {
			return true;
		}

		// Only the release is acted on; a back press falls through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			try {
				if (cancelable) {
					dismiss();
				}
			} catch (Exception e) {
				ErrorLogger.log(e, new StringBuilder("ADFDialog->dispatchKeyEvent: "));
			}

			// In either case, we consume the back key (if not cancelable,
			// swallow the key).
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void setOnKeyListener(View.OnKeyListener l) {
		// Kept in a field rather than passed to View, so only dispatchKeyEvent consults it.
		keyListener = l;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Consume all events.
		return true;
	}

}
