package com.rennetra.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * EditText whose keyboard action key reads Done, with the enter action left enabled.
 */
public class DoneActionEditText extends EditText {

  public DoneActionEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    // capture the connection from super, so we can directly return it.
    final InputConnection conn = super.onCreateInputConnection(outAttrs);

    // replace the current action
    int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
    // This is a bitwise test, so any action sharing a bit with IME_ACTION_DONE is replaced.
    if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
      // XOR with the masked bits zeroes only the action field and leaves the flags intact.
      outAttrs.imeOptions ^= imeActions; // clears the current action
      outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE; // sets action done
    }

    // remove IME_FLAG_NO_ENTER_ACTION
    if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
      // While this flag is set the keyboard shows plain enter instead of the action key.
      outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
    }

    return conn;
  }

  public DoneActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
