/*
 * Keeps the description text view of one concierge row so getView can reach it through the view
 * tag.
 */
package app.adapters;

import android.widget.TextView;

class CallConciergeHolder {
    TextView descriptionView;

    CallConciergeHolder() {
    }
}
