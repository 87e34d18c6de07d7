/*
 * Stand-in for the app maker's list layout manager, which no registry serves: a vertical
 * LinearLayoutManager.
 */
package com.qupworld.lib.ui;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;

public class CustomLayoutManager extends LinearLayoutManager {
    public CustomLayoutManager(Context context) {
        super(context);
    }
}
