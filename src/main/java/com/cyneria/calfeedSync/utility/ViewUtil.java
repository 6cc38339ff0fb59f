package com.cyneria.calfeedSync.utility;

import android.view.View;

import com.cyneria.calfeedSync.AppUtils;

public class ViewUtil {
	/**
	 * Some views can not use GPU hardware acceleration.  This function will enable software rendering for the specified
	 * view when it is required.
	 * @param view The view for which software rendering is needed.
	 */
	public static void useSoftwareLayer(View view) {
		// The layer type is changed only when AppUtils.requiresSoftwareLayer reports software
		// rendering is needed.
		if(AppUtils.requiresSoftwareLayer()) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
}
