// Stand-in for android-otpview-pinview (com.github.mukeshsolanki, jitpack only, not served): an
// EditText for a code of as many items as the layout's android:maxLength gives (the library's
// default of 4 without one). It takes no more characters than that and tells its listener the code
// when the last one is entered.
package com.mukesh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private static final int DEFAULT_ITEM_COUNT = 4;

    private OnOtpCompletionListener onOtpCompletionListener;

    public OtpView(Context context) {
        super(context);
        init();
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OtpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getItemCount() < 0) {
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(DEFAULT_ITEM_COUNT)});
        }
    }

    /** The item count: the length limit that android:maxLength set, as on an EditText; -1 before one is set. */
    private int getItemCount() {
        for (InputFilter filter : getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                return ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        return -1;
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        this.onOtpCompletionListener = listener;
    }

    /** The drawable shown behind the items. */
    public void setItemBackground(Drawable background) {
        setBackground(background);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (onOtpCompletionListener != null && text.length() == getItemCount()) {
            onOtpCompletionListener.onOtpCompleted(text.toString());
        }
    }
}
