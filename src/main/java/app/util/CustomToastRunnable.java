/*
 * Inflates the custom_toast layout, puts the given message in its text view and shows it as a long
 * toast. The activity and message are captured at construction, and nothing is inflated or shown
 * until run() is called.
 */
package app.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.recode.woodruff.R;

class CustomToastRunnable implements Runnable {
    final Activity activity;
    final String message;

    CustomToastRunnable(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        LayoutInflater li = activity.getLayoutInflater();
        // When the activity has no custom_toast_layout view, the root is null and inflate returns
        // the new layout itself.
        View layout = li.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_layout));

        TextView text = layout.findViewById(R.id.txtvw);
        text.setText(message);

        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
