package app.fragments;

import android.widget.Toast;

import com.recode.woodruff.R;
import com.rennetra.api.IDCardSendAPI;

// The error UI updates run in a new Runnable that holds a reference for
// the fragment and the API.
class ErrorToastRunnable implements Runnable {
    // Access to holding class for runnable and methods
    final DynamicIdCardFragment.SendContext holder;
    ErrorToastRunnable(DynamicIdCardFragment.SendContext context) { holder = context; }
    @Override
    public void run() {
        // The fragment must still be attached when this runs, otherwise getActivity() returns null
        // and this throws.
        String errorMessage = holder.fragment.getActivity().getString(R.string.something_wrong_text);
        // The api must be an IDCardSendAPI. The server message replaces the default only when both
        // the model and its message are non-null.
        if (((IDCardSendAPI) holder.api).getIdCardModel() != null
                && ((IDCardSendAPI) holder.api).getIdCardModel().getMessage() != null) {
            errorMessage = ((IDCardSendAPI) holder.api).getIdCardModel().getMessage();
        }
        Toast.makeText(holder.fragment.getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }
}
