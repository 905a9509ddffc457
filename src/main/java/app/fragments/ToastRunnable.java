package app.fragments;

import android.widget.Toast;

/**
 * Shows the message as a short toast in the activity of the handler's outer fragment.
 */
class ToastRunnable implements Runnable {
	final ProfileEditFragment.ResultHandler handler;
	final String message;

	ToastRunnable(ProfileEditFragment.ResultHandler handler, String message) {
		this.handler = handler;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(this.handler.outer.getActivity(), this.message, Toast.LENGTH_SHORT)
		     .show();
	}
}
