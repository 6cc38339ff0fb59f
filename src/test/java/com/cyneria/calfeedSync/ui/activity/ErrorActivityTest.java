/*
 * Opens the error screen with a message resource and an optional exception as intent extras. The
 * tests check the text it shows, the close button, and the rule that hides the report button for
 * connection failures, some feed-format parse errors and missing exceptions.
 */
package com.cyneria.calfeedSync.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.TestDevice;

import net.fortuna.ical4j.data.ParserException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

    /**
     * The exception may be null, which the screen treats as an unknown error.
     */
    private static ErrorActivity show(Serializable exception) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorActivity.class);
        intent.putExtra("error_id", R.string.error_message_account_failure);
        intent.putExtra("exception", exception);
        return Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
    }

    private static String text(ErrorActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Gives the report button's visibility, View.VISIBLE or View.GONE.
     */
    private static int report(ErrorActivity activity) {
        return activity.findViewById(R.id.btnReport).getVisibility();
    }

    @Test
    public void showsErrorAndClosesOnClose() {
        TestDevice.setUp(true);
        ErrorActivity activity = show(new IllegalStateException("feed broke"));

        assertEquals(activity.getString(R.string.error_message_account_failure), text(activity, R.id.txtErrorMessage));
        // The exception's message is shown as it is.
        assertEquals("feed broke", text(activity, R.id.txtExceptionText));
        // An error outside the recognised groups leaves the report button visible.
        assertEquals(View.VISIBLE, report(activity));

        activity.findViewById(R.id.btnClose).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportIsHiddenForNetworkAndFeedFormatErrors() {
        TestDevice.setUp(true);
        // Host lookup failures, timeouts, missing files and two parser errors all hide the report
        // button.
        for (Exception e : new Exception[]{new UnknownHostException("cal.to"), new SocketTimeoutException("slow"),
                new FileNotFoundException("gone"), new ParserException("Expected [BEGIN], read [<html>]", 1),
                new ParserException("Error at line 3, read [10]", 3)}) {
            // The exception's toString labels the assertion, so a failure names the case.
            assertEquals(e.toString(), View.GONE, report(show(e)));
        }
        // Parser exceptions are not all hidden: this one, with a different message and line, keeps
        // the report button.
        assertEquals(View.VISIBLE, report(show(new ParserException("Unexpected property", 2))));

        // A missing exception shows the unknown-error text and hides the report button.
        ErrorActivity unknown = show(null);
        assertEquals(unknown.getString(R.string.error_unknown), text(unknown, R.id.txtExceptionText));
        assertEquals(View.GONE, report(unknown));
    }
}
