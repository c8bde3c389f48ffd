/*
 * Makes setMessage build a row with a spinner and a text instead of the builder's usual message,
 * and sets that row as the dialog's view.
 */
package com.welrovan.smart.android.beta.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a spinner and a message, while the weather loads or the device is located.
 */
public class ProgressDialog extends AlertDialog.Builder {

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    public ProgressDialog setMessage(CharSequence message) {
        final LinearLayout view = new LinearLayout(getContext());
        view.setGravity(Gravity.CENTER_VERTICAL);
        // The value is 24 dp, truncated to whole pixels. Example: density 2.75 gives 66.
        final int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.addView(new ProgressBar(getContext()));
        final TextView text = new TextView(getContext());
        text.setText(message);
        // Left padding only, which spaces the text from the spinner while the outer padding frames
        // the row.
        text.setPadding(padding, 0, 0, 0);
        view.addView(text);
        // Each call builds a new view and replaces the previous one, so only the last message
        // shows.
        setView(view);
        return this;
    }
}
