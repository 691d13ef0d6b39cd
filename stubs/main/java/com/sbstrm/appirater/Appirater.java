// Stand-in for the rating prompt (not served): counts launches and days since the first in
// preferences of its own, and once both pass their thresholds asks to rate the app.
package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater {

	private static final String PREFERENCES = "appirater";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String FIRST_LAUNCH = "date_firstlaunch";
	private static final int LAUNCHES_UNTIL_PROMPT = 3;
	private static final int DAYS_UNTIL_PROMPT = 3;

	public static void appLaunched(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).commit();

		long days = (System.currentTimeMillis() - firstLaunch) / (24L * 60 * 60 * 1000);
		if (launchCount < LAUNCHES_UNTIL_PROMPT || days < DAYS_UNTIL_PROMPT) {
			return;
		}
		new AlertDialog.Builder(context).setTitle("Rate this app")
				.setMessage("If you enjoy this app, please take a moment to rate it.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					// Nothing records the rating, so later launches prompt again; the real prompt
					// stops after rating.
					public void onClick(DialogInterface dialog, int which) {
						String id = context.getPackageName();
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + id)));
						} catch (ActivityNotFoundException e) {
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
						}
						dialog.dismiss();
					}
				}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putLong(LAUNCH_COUNT, 0)
								.putLong(FIRST_LAUNCH, System.currentTimeMillis()).commit();
						dialog.dismiss();
					}
				}).show();
	}
}
