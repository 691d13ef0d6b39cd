/*
 * Keeps the full-version purchase flag in private shared preferences and starts the billing screen
 * from the application. The flag reads false until setFullVesionSupport stores true, and nothing
 * here sets it back to false.
 */
package com.lanvoria.mountain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lanvoria.mountain.setting.CONSTANTS;
import com.lanvoria.mountain.utility.BillingActivity;

public class OceanApplication extends Application implements CONSTANTS {

	private SharedPreferences getPurchasePreferences() {
		return getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
	}

	public boolean ismFullVersionSupported() {
		return getPurchasePreferences().getBoolean(FULL_VERSION_SUPPORTED, false);
	}

	public void setFullVesionSupport() {
		getPurchasePreferences().edit().putBoolean(FULL_VERSION_SUPPORTED, true).commit();
	}

	public void startBillingProcess() {
		Intent intent = new Intent(this, BillingActivity.class);
		// NEW_TASK is needed because an Application is not an Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
