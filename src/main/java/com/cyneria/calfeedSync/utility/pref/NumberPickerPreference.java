/*
 * Dialog preference for a whole number from 1 to 24, logged as the sync interval and shown in the
 * summary with an "h" suffix. setValue keeps the number in a field and persists it. The dialog
 * view is a centered NumberPicker; binding sets its range and current value, and a positive close
 * offers the picked number to the change listener before storing it.
 */
package com.cyneria.calfeedSync.utility.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.cyneria.calfeedSync.R;

public class NumberPickerPreference extends DialogPreference {

	private static final String TAG = "NumberPickerPreference";

	private NumberPicker picker;
	private int value;

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public NumberPickerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	@Override
	protected View onCreateDialogView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		picker = new NumberPicker(getContext());
		picker.setLayoutParams(params);

		FrameLayout dialogView = new FrameLayout(getContext());
		dialogView.addView(picker);
		
		return dialogView;
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		// The range is set on every bind, before the current value is applied.
		picker.setMinValue(1);
		picker.setMaxValue(24);
		picker.setValue(getValue());
		updateSummary();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if(positiveResult) {
			Log.v(TAG, "new sync interval: "+picker.getValue());
			// The value is persisted only when the listener accepts it.
			if (!callChangeListener(picker.getValue())) return;
			setValue(picker.getValue());
			updateSummary();
			notifyChanged();
			Log.v(TAG, "set sync interval: "+getValue());
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Without a default attribute the default is 1.
		return a.getInt(index, 1);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Restoring reads the stored int, or 1 if none; otherwise the XML default is stored.
		setValue(restoreValue ? getPersistedInt(1) : (Integer) defaultValue);
	}

	public void setValue(int value) {
		this.value = value;
		persistInt(this.value);
	}

	public int getValue() {
		return this.value;
	}
	
	public void updateSummary() {
		// Example: value 6 gives the summary text followed by ": 6h".
		setSummary(String.format("%s: %dh", getContext().getText(R.string.account_settings_sync_interval_summary).toString(), getValue()));
	}
}
