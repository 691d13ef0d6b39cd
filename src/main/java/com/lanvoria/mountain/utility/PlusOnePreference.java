/*
 * A preference whose row holds a PlusOneButton. Each time the row's view is bound, the button is
 * found by id and initialised with the app's URL and request code. onResume repeats that
 * initialisation for the most recently bound button.
 */
package com.lanvoria.mountain.utility;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.plus.PlusOneButton;
import com.lanvoria.mountain.R;
import com.lanvoria.mountain.setting.CONSTANTS;

public class PlusOnePreference extends Preference {

	private PlusOneButton mPlusOneButton = null;

	public PlusOnePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The row's layout must contain plus_one_button, or the cast finds no view.
		mPlusOneButton = (PlusOneButton) view.findViewById(R.id.plus_one_button);
		onResume();
	}

	/**
	 * The view may not be bound yet; binding initialises the button then.
	 */
	public void onResume() {
		if (mPlusOneButton != null) {
			mPlusOneButton.initialize(CONSTANTS.APP_URL, CONSTANTS.PLUS_ONE_REQUEST_CODE);
		}
	}
}
