/*
 * Shows an error screen built from the intent extras: "error_id" is a string resource for the
 * message and "exception" a serialized exception whose localized message is displayed and sent to
 * analytics. A report button is offered only when an exception is present and isReportable accepts
 * it; otherwise hideReportButton removes it and widens the close button.
 */
package com.cyneria.calfeedSync.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.utility.AnalyticsTracker;

import java.io.FileNotFoundException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.fortuna.ical4j.data.ParserException;

public class ErrorActivity extends Activity {
    private TextView messageView;
    private TextView exceptionTextView;
    private Button reportButton;
    private Button closeButton;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.error_activity);

        messageView = (TextView) findViewById(R.id.txtErrorMessage);
        exceptionTextView = (TextView) findViewById(R.id.txtExceptionText);
        reportButton = (Button) findViewById(R.id.btnReport);
        closeButton = (Button) findViewById(R.id.btnClose);

        final Bundle b = getIntent().getExtras();

        if (b.containsKey("error_id")) {
            int errorId = b.getInt("error_id");
            // An id of 0 keeps the layout's default message.
            if (errorId != 0)
                messageView.setText(errorId);
        }

        if (b.containsKey("exception")) {
            final Exception e = (Exception) b.getSerializable("exception");
            if (e != null) {
                exceptionTextView.setText(e.getLocalizedMessage());
                // The true flag is passed on to AnalyticsTracker.sendException along with the
                // exception.
                AnalyticsTracker.sendException(this, e, true);
            }
            else {
                exceptionTextView.setText(R.string.error_unknown);
                hideReportButton();
            }

            reportButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (e != null) {
                        // Reporting rethrows the stored exception wrapped in an unchecked
                        // exception on the UI thread, so its cause ends up in the crash handler.
                        throw new RuntimeException(e);
                    }
                }
            });

            // isReportable returns true for null, but a null exception has already hidden the
            // button above.
            if (!isReportable(e))
                hideReportButton();
        }
        else {
            hideReportButton();
        }

        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AnalyticsTracker.sendScreenView(this);
    }

    private void hideReportButton() {

        reportButton.setVisibility(View.GONE);
        reportButton.invalidate();
        // After the report button is gone, the close button gets weight 2 so it takes the freed
        // space in the row.
        LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.weight = 2f;
        closeButton.setLayoutParams(params);
        closeButton.invalidate();
    }

    /**
     * Network lookup failures, timeouts, missing files and two iCal parser errors, one expecting
     * BEGIN and one reporting a read of character 10, count as user or feed problems and are not
     * offered for reporting.
     */
    private boolean isReportable(Exception exception) {
        if (exception instanceof UnknownHostException)
            return false;
        if (exception instanceof SocketTimeoutException)
            return false;
        if (exception instanceof FileNotFoundException)
            return false;
        if (exception instanceof ParserException
                && exception.getMessage().contains("Expected [BEGIN]"))
            return false;

        if (exception instanceof ParserException
                && exception.getMessage().contains(", read [10]"))
            return false;

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
