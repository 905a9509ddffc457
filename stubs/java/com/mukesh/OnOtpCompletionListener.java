// Stand-in for android-otpview-pinview (com.github.mukeshsolanki, jitpack only, not served): told
// the entered code once all of an OtpView's items are filled.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
