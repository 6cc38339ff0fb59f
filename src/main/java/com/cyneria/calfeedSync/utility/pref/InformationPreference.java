/*
 * Preference row showing its summary text that can be hidden, passing clicks to an optional
 * listener along with the row's layout view.
 */
package com.cyneria.calfeedSync.utility.pref;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyneria.calfeedSync.R;

/**
 * Preference item that displays a message
 * 
 */
public class InformationPreference extends Preference {

	private boolean hidden = false;

	private View layoutView;

	private TextView summaryView;

	private View.OnClickListener clickListener = null;

	public InformationPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_information);
	}

	/**
	 * Can be called before binding: the flag is set anyway and onBindView applies it when the view
	 * arrives.
	 */
	public void hide() {
		if (layoutView != null) {
			summaryView.setVisibility(View.GONE);
			summaryView.invalidate();
			layoutView.setVisibility(View.GONE);
			layoutView.invalidate();
		}
		hidden = true;
	}

	@Override
	public void onClick() {
		if (clickListener != null) {
			clickListener.onClick(layoutView);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		layoutView = view.findViewById(R.id.layout);
		summaryView = (TextView) view.findViewById(R.id.summary);

		if (summaryView != null) {
			summaryView.setText(getSummary());
		}

		// Each bind may supply a different view, so the hidden state is applied again from the
		// flag.
		if (hidden)
			hide();
	}
}
