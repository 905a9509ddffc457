package app.fragments;

import android.widget.Toast;

/**
 * Shows the message as a short toast in the activity of the handler's this$0.
 */
class ToastRunnable implements Runnable {
	final EditDetailsFragment.ResultHandler handler;
	final String message;

	ToastRunnable(EditDetailsFragment.ResultHandler handler, String str) {
		this.handler = handler;
		this.message = str;
	}

	@Override
	public void run() {
		Toast.makeText(this.handler.this$0.getActivity(), this.message, 0)
		     .show();
	}
}
