/*
 * Stand-in for the app maker's image view, which no registry serves: an AppCompat ImageView.
 */
package com.qupworld.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

public class ImageView extends AppCompatImageView {
    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
