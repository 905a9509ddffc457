/*
 * Builds the OTP phone-number dialog entirely in code: a vertical layout with a title, a phone
 * field and a Send button. Send trims the input and checks it with AppUtils2.isValidPhone before
 * calling the listener. The dialog never dismisses itself.
 */
package app.popup;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.recode.woodruff.R;

import app.util.AppUtils2;

/**
 * Asks for the phone number that the sign-up OTP is sent to. "Send" hands a valid number to the
 * listener, which sends the OTP and dismisses the dialog; an invalid one is marked on the field.
 */
public class OtpDialog extends Dialog {

    /**
     * Receives the dialog as well, so the implementation can dismiss it once the OTP is sent.
     */
    public interface PhoneNumberListener {
        void onPhoneNumber(OtpDialog dialog, String phoneNumber);
    }

    public OtpDialog(Activity activity, PhoneNumberListener listener) {
        super(activity);
        // 16 dp converted to pixels and rounded, e.g. 32 px at density 2.0; it is used on all four
        // sides.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(activity);
        title.setText(R.string.otp_dialog_title);
        content.addView(title);

        final EditText phoneInput = new EditText(activity);
        phoneInput.setId(R.id.otp_dialog_phone);
        // The phone input type brings up the dial-pad keyboard.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setHint(R.string.otp_dialog_phone_hint);
        content.addView(phoneInput);

        Button send = new Button(activity);
        send.setId(R.id.otp_dialog_send);
        send.setText(R.string.otp_dialog_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are dropped before validation, and the trimmed
                // number is what the listener receives.
                String phoneNumber = phoneInput.getText().toString().trim();
                if (AppUtils2.isValidPhone(phoneNumber)) {
                    listener.onPhoneNumber(OtpDialog.this, phoneNumber);
                } else {
                    // The error shows on the field and the dialog stays open for another try.
                    phoneInput.setError(activity.getString(R.string.otp_dialog_invalid_phone));
                }
            }
        });
        content.addView(send);
        setContentView(content);
    }
}
