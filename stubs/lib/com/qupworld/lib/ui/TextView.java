/*
 * Stand-in for the app maker's text view, which no registry serves: an AppCompat TextView with
 * the one member the app calls.
 */
package com.qupworld.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatTextView;

public class TextView extends AppCompatTextView {
    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the drawables (resource ids, 0 for none) left, top, right and bottom of the text. */
    public void setCompoundDrawable(int left, int top, int right, int bottom) {
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
