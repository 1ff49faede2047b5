/*
 * An AppCompat edit text that adds a trimmed read of its text that is never null.
 */
package com.norrilor.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class XEditText extends AppCompatEditText {

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @return the text without leading and trailing whitespace, never null
     */
    public String getTrimmedString() {
        // getText may be null; that case gives the empty string rather than a
        // NullPointerException.
        return getText() == null ? "" : getText().toString().trim();
    }
}
