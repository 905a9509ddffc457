package com.rennetra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * EditText whose keyboard action key moves focus to the next field.
 */
public class NextActionEditText extends EditText {

  public NextActionEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // capture the connection from super, so we can directly return it.
    final InputConnection conn = super.onCreateInputConnection(outAttrs);

    // replace the current action
    int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
    // This is a bitwise test, so only an action sharing a bit with IME_ACTION_DONE is swapped for
    // Next.
    if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
      outAttrs.imeOptions ^= imeActions; // clears the current action
      // XOR first zeroes the action field, so only NEXT remains.
      outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT; // sets action next
    }

    // remove IME_FLAG_NO_ENTER_ACTION
    if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
      // While this flag is set the keyboard shows plain enter instead of the action key.
      outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
    }

    return conn;
  }

  public NextActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
