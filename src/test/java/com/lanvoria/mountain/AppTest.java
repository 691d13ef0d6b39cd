package com.lanvoria.mountain;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.lanvoria.mountain.setting.WalllpaperSetting;
import com.lanvoria.mountain.utility.BillingActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.GLStandIn;
import host.Places;
import host.StoreBillingService;
import host.WallpaperHost;
import host.WeatherServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Installs the app on the host stand-ins and resets the static state the app keeps between runs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void installApp() throws Exception {
		// These statics of WallpaperService outlive a test in the same JVM. Each test starts from
		// these values.
		Object[][] statics = { { "isFullversionSupported", false }, { "isEnableDoubleTab", true },
				{ "isRefresh_displayed", true }, { "isSun_displayed", true }, { "isUserSelectNight", false },
				{ "isUserSelectDay", true }, { "mCurrent_BG", 0 }, { "isRefreshDONE", true },
				{ "mbIsPreview", false }, { "mbIsNight", false }, { "mbImageSetChange", false },
				{ "mnCurWeather", 1 }, { "mnPrevWeather", 1 }, { "mLastUpdatedTime", 0L },
				{ "mnLastUpdateFailureCount", 0 }, { "mnSunriseTime", 600 }, { "mnSunsetTime", 1800 },
				{ "mPref", null }, { "mContext", null }, { "mMainService", null }, { "mWallpaperEngine", null },
				{ "mTimeTickReceiver", null } };
		for (Object[] field : statics) {
			ReflectionHelpers.setStaticField(WallpaperService.class, (String) field[0], field[1]);
		}
		// These flags are static too and would otherwise carry a refresh request or an initialised
		// image set into the next test.
		ReflectionHelpers.setStaticField(WalllpaperSetting.class, "isRefreshNeeded", false);
		ReflectionHelpers.setStaticField(WallpaperService.CSPRenderer.class, "bImagesetInitialized", false);
		WallpaperHost.install(RuntimeEnvironment.getApplication());
		WeatherServer.start();
	}

	/**
	 * The purchase as the app runs it: the application starts the billing activity, the library
	 * asks the store, and the store's purchase screen answers. Unpaid unless the test set it paid.
	 */
	static boolean buy(boolean paid) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoreBillingService store = StoreBillingService.install(app);
		StoreBillingService.setPurchaseGoesThrough(paid);
		// The purchase button is the settings screen's fab; tapping it makes the application start
		// BillingActivity.
		open().findViewById(R.id.fab).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, started).setup().get();
		// The billing library works off the main thread, so both looper time (100 ms) and real
		// time (20 ms) must pass. This gives up after 50 rounds.
		for (int i = 0; i < 50 && shadowOf(billing).getLastIntentSenderRequest() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		store.finishPurchaseScreen(billing);
		// Drains every started activity so that later checks see only their own.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// The result is read back from the preference that setFullVesionSupport writes.
		return ((OceanApplication) app).ismFullVersionSupported();
	}

	/** Runs the main looper, at most tries times 20 ms, until the app's background work is done. */
	static void idleUntil(BooleanSupplier done, int tries) throws Exception {
		// Returns silently when the tries run out; within() is the caller that asserts.
		for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the app's background work has done what the test waits for. */
	static void within(BooleanSupplier done) throws Exception {
		// 250 tries of 20 ms allow about 5 s of real time.
		idleUntil(done, 250);
		// One more idle runs callbacks posted by the work that just finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	static WalllpaperSetting open() {
		return Robolectric.setupActivity(WalllpaperSetting.class);
	}

	private static int position(ListView list, String key) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				return i;
			}
		}
		// A key missing from the list fails loudly instead of clicking row -1.
		throw new IllegalArgumentException(key);
	}

	/** Taps the row of a preference in the settings list. */
	static void click(WalllpaperSetting settings, String key) {
		int i = position(settings.getListView(), key);
		// The bound row view is passed so that the preference's click handler sees the same view a
		// user would tap.
		settings.getListView().performItemClick(row(settings, key), i, i);
	}

	/** The view of a preference's row, bound as the list binds it. */
	static View row(WalllpaperSetting settings, String key) {
		ListView list = settings.getListView();
		return list.getAdapter().getView(position(list, key), null, list);
	}

	/** Opens the search box, types the text, searches and waits for the places found. */
	static AutoCompleteTextView search(WalllpaperSetting settings, String text) throws Exception {
		settings.findViewById(R.id.searchIcon_imagelist).performClick();
		AutoCompleteTextView search = settings.findViewById(R.id.searchEdit_imagelist);
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// About 2 s at most. An empty search simply waits out the time and returns with no
		// entries.
		idleUntil(() -> search.getAdapter().getCount() > 0, 100);
		return search;
	}

	/** Taps an entry of the list that the latest picker dialog shows. */
	static AlertDialog pick(int position) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = (ListView) shadowOf(dialog).getView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return dialog;
	}

	static void placeAt(String name) {
		Places.Place place = Places.named(name);
		// The app reads these as floats, so the coordinates are narrowed, e.g. Denver's 39.7392.
		prefs().edit().putFloat("current_latitude", (float) place.latitude)
				.putFloat("current_longitude", (float) place.longitude).commit();
	}

	static SharedPreferences prefs() {
		// The preference file the wallpaper and settings share.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.lanvoria", Context.MODE_PRIVATE);
	}

	/** The colour that the GL stand-in keeps for a texture made from this drawable. */
	static int colour(int drawable) {
		return GLStandIn.colour(RuntimeEnvironment.getApplication().getResources(), drawable);
	}
}
