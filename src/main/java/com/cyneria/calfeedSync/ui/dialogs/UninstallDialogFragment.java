/*
 * Shows, as a dialog fragment, a themed alert carrying the uninstall note and a single button. The
 * fragment keeps no state and reports nothing back to its activity, so the dialog only informs the
 * user.
 */
package com.cyneria.calfeedSync.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.utility.DialogUtil;

public class UninstallDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = DialogUtil.createThemedDialogBuilder(getActivity());
        builder.setMessage(R.string.launcher_uninstall_note)
                .setPositiveButton(R.string.launcher_uninstall_dialog_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Nothing to do; the button only closes the dialog
                    }
                });
        return builder.create();
    }
}
