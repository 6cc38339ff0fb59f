package com.cyneria.calfeedSync.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Toast;

import com.cyneria.calfeedSync.utility.DialogUtil;
import com.crashlytics.android.Crashlytics;

/**
 * Static helpers for alert dialogs. Every variant ends in showAlertFull, so the rules stated there
 * apply to all of them.
 */
public abstract class DialogHelper {

    /**
     * Show an alert dialog with a message.
     *
     * @param context    Activity context
     * @param titleResId the dialog title as a resource identifier
     * @param msgResId   the dialog message as a resource identifier
     */
    public static void showAlert(Context context, int titleResId, int msgResId) {



        // An icon id of 0 means no icon, because showAlertFull skips setIcon for 0.
        showAlertWithIcon(context, titleResId, msgResId, 0);
    }

    /**
     * @param context    Activity context
     * @param titleResId the dialog title as a resource identifier
     * @param msgResId   the dialog message as a resource identifier
     * @param iconResId  the icon as a resource identifier
     * @see DialogHelper#showAlert(Context, int, int)
     */
    public static void showAlertWithIcon(Context context, int titleResId, int msgResId, int iconResId) {


        // The empty neutral text means no neutral button is added, so passing a null listener here
        // is fine.
        showAlertFull(context, titleResId, context.getText(msgResId), iconResId, "", null);
    }

    /**
     * @param context       Activity context
     * @param titleResId    the dialog title as a resource identifier
     * @param msgText       the dialog message
     * @param iconResId     the icon as a resource identifier
     * @param neutralButton text to use for neutral button
     * @see DialogHelper#showAlertWithIcon(Context, int, int, int)
     */
    public static void showAlertFull(Context context, int titleResId, CharSequence msgText, int iconResId, CharSequence neutralButton, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = DialogUtil.createThemedDialogBuilder(context);
        builder
                .setTitle(titleResId)
                .setCancelable(true)
                .setMessage(msgText)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (iconResId != 0) {
            builder.setIcon(iconResId);
        }
        // neutralButton must not be null because length() is called on it. Empty text leaves out
        // the button and ignores the listener.
        if (neutralButton.length() > 0) {
            builder.setNeutralButton(neutralButton, listener);
        }

        // show() throws BadTokenException when the context's window token is no longer valid, for
        // example after the activity has gone.
        try {
            AlertDialog alert = builder.create();
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            // Fall back to a toast when the dialog cannot be shown
            Crashlytics.logException(e);
            // The toast carries only the message, so the title is lost.
            Toast toast = Toast.makeText(context, msgText, Toast.LENGTH_LONG);
            toast.show();
        }
    }

}
