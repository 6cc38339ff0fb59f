/*
 * Shows the thank-you string as a single text view that fills the whole screen.
 */
package com.cyneria.calfeedSync.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.cyneria.calfeedSync.R;

/**
 * Confirms that the feed was added.
 */
public class Thankyou extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code, so this screen needs no layout resource.
        TextView message = new TextView(this);
        message.setText(R.string.thankyou_message);
        setContentView(message);
    }
}
