/*
 * Preference that shows the chosen color as a swatch in its widget area and opens a color picker
 * dialog on click. The color is held in a field; picking one updates the field and swatch, then
 * tells the change listener. onBindView keeps the swatch's image view so later color changes can
 * redraw it.
 */
package com.cyneria.calfeedSync.utility.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.cyneria.calfeedSync.R;
import com.cyneria.calfeedSync.ui.dialogs.ColorPickerDialog;

/**
 * Preference that enables selecting a color.
 * 
 */
public class ColorPreference extends Preference {

	/**
	 * The white default swatch is drawn transparent, showing only its white stroke.
	 */
	private int selectedColor = Color.WHITE;
	private ImageView colorView = null;

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_color);
	}
	
	public void setColor(int color) {
		selectedColor = color;
		refreshView();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, Color.WHITE);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Starts from white on every initialization, reading neither the persisted nor the default
		// value.
		selectedColor = Color.WHITE;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		colorView = (ImageView) view.findViewById(R.id.color);		
		refreshView();
	}

	@Override
	public void onClick() {
		new ColorPickerDialog(getContext(), new ColorPickerDialog.OnColorSelectedListener() {

			@Override
			public void onColorSelected(int color) {
				// The color is applied before the listener is called, and the listener's answer
				// does not change that.
				selectedColor = color;
				refreshView();
				callChangeListener(color);
				notifyChanged();
			}
		}, selectedColor).show();
	}
	
	private Drawable createSwatchDrawable() {
		int color = selectedColor == Color.WHITE ? Color.TRANSPARENT : selectedColor;
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setStroke(2, Color.WHITE);
		gradientDrawable.setColor(color);
		return gradientDrawable;
	}
	
	public void refreshView() {
		// Before binding colorView is null, so setColor only updates the field and the swatch is
		// drawn once onBindView runs.
		if(colorView != null) {
			colorView.setBackgroundDrawable(createSwatchDrawable());
		}
	}
}
