package com.cyneria.calfeedSync.ui.dialogs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.ui.activity.LauncherActivity;
import com.cyneria.calfeedSync.utility.DialogUtil;

/**
 * Asks for calendar write permission. Dismissing without tapping the button sends the user to
 * LauncherActivity and finishes the host activity.
 */
public class PermissionDialogFragment extends DialogFragment {

    /**
     * Set only by the positive button and read in onDismiss to decide whether to leave the
     * activity.
     */
    private boolean permissionRequested = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = DialogUtil.createThemedDialogBuilder(getActivity());
        builder.setMessage(R.string.launcher_permission_note)
                .setPositiveButton(R.string.launcher_permission_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked the permission button
                        permissionRequested = true;
                        // Request code 1. The result goes to the host activity's
                        // onRequestPermissionsResult, not to this fragment.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_CALENDAR}, 1);
                    }
                });
        // Create the AlertDialog object and return it
        final AlertDialog dialog = builder.create();
        // Outside taps do not dismiss the dialog. Back still can, and that leads to LauncherActivity.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Did we completely dismiss the process without requesting permissions? If so, take us to the LauncherActivity
        // A dialog dismissed while the screen is torn down, as on rotation, was not dismissed by the user.
        if (!permissionRequested && isResumed()) {
            Intent intent = new Intent(getActivity(), LauncherActivity.class);
            // CLEAR_TOP reuses an existing LauncherActivity in the task and removes the activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }

        super.onDismiss(dialog);
    }
}
