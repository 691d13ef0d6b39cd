// Stand-in for the +1 button (a sign-in service, not rebuilt): a plain button that shows "+1" and,
// once initialised, opens its url for its request code when tapped.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {

	private String mUrl;
	private int mActivityRequestCode;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mUrl == null) {
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
				if (getContext() instanceof Activity) {
					((Activity) getContext()).startActivityForResult(intent, mActivityRequestCode);
				} else {
					getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		});
	}

	public void initialize(String url, int activityRequestCode) {
		mUrl = url;
		mActivityRequestCode = activityRequestCode;
	}
}
