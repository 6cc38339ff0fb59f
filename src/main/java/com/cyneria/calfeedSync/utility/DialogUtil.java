/*
 * Creates AlertDialog builders whose dialogs use the Holo Light dialog theme by wrapping the given
 * context in that theme.
 */
package com.cyneria.calfeedSync.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

public final class DialogUtil {
    public static AlertDialog.Builder createThemedDialogBuilder(Context context) {
        return new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog));
    }
}
