// Stand-in for the ad banner (an ad service, not rebuilt): a plain view of the banner's size,
// marked as an ad. Nothing goes to a network.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		setLayoutParams(new LinearLayout.LayoutParams((int) (adSize.getWidth() * density),
				(int) (adSize.getHeight() * density)));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 236, 179));
		setTextColor(Color.BLACK);
	}

	public void loadAd() {
		setText("Ad");
	}

	/** The stand-in holds no ad resources; the banner just goes blank. */
	public void destroy() {
		setText("");
	}
}
