/*
 * Walks through the settings screen as a user would. Each test opens WalllpaperSetting, taps a
 * row, button or picker entry, then checks the saved preferences, the static flags of
 * WallpaperService, or the Intent that was started. Some tests go past the screen. The gallery
 * result is handed back and then drawn by a wallpaper host, the place search waits on a delayed
 * weather answer, and paid features are unlocked through buy first.
 */
package com.lanvoria.mountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.lanvoria.mountain.setting.CONSTANTS;
import com.lanvoria.mountain.setting.GalleryActivity;
import com.lanvoria.mountain.setting.WalllpaperSetting;

import host.WallpaperHost;
import host.WeatherServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

	@Test
	public void screenOpensWithListSearchBarPurchaseButtonAndBanner() {
		WalllpaperSetting settings = open();
		// The list must hold 11 adapter items, so adding or removing a preference changes this
		// number.
		assertEquals(11, settings.getListView().getAdapter().getCount());
		assertTrue(settings.findViewById(R.id.searchEdit_imagelist) instanceof AutoCompleteTextView);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.fab).getVisibility());
		LinearLayout ads = settings.findViewById(R.id.adViewContainer);
		// The banner must be the first child of adViewContainer.
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}

	@Test
	public void weatherPickerSavesPositionPlusOneAndEightAsNine() {
		click(open(), "weather_condition");
		// Picking position 7 must close the dialog and store 9, although position plus one would
		// give 8. It must also mark a refresh as needed.
		assertFalse(pick(7).isShowing());
		assertEquals(9, prefs().getInt("last_weather_conditon_num", -1));
		assertTrue(WalllpaperSetting.isRefreshNeeded());
	}

	@Test
	public void dayNightPickerForcesDayOrNight() {
		WalllpaperSetting settings = open();
		// Position 1 of the day/night picker forces night and position 0 forces day; each choice
		// clears the other flag.
		click(settings, "checkbox_enableSound");
		pick(1);
		assertTrue(WallpaperService.isUserSelectNight);
		assertFalse(WallpaperService.isUserSelectDay);
		click(settings, "checkbox_enableSound");
		pick(0);
		assertFalse(WallpaperService.isUserSelectNight);
		assertTrue(WallpaperService.isUserSelectDay);
	}

	@Test
	public void powerPickerOnlyCloses() {
		click(open(), "performanceList");
		// The power picker only dismisses. Preferences must still be empty afterwards, so choosing
		// an entry writes nothing.
		assertFalse(pick(2).isShowing());
		assertTrue(prefs().getAll().isEmpty());
	}

	@Test
	public void shareOpensAChooserWithTheStoreLink() {
		WalllpaperSetting settings = open();
		click(settings, "socialShare");
		// Share must start a chooser that wraps an Intent whose text contains the app's store
		// link.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=com.lanvoria.mountain"));
	}

	@Test
	public void galleryChoiceComesBackIsSavedAndDrawn() throws Exception {
		WalllpaperSetting settings = open();
		click(settings, "pref_imageloader");
		IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		// The gallery is started for a result with request code 11, the same code that
		// SettingsRulesTest feeds to onActivityResult.
		assertEquals(11, started.requestCode);
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, started.intent).setup().get();
		// GalleryActivity's content is a bare ListView, so it is the first child of
		// android.R.id.content.
		ListView list = (ListView) ((android.view.ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		View blue = list.getAdapter().getView(2, null, list);
		assertEquals("Blue peaks", ((TextView) blue.findViewById(R.id.Itemname)).getText().toString());
		// Tapping position 2 finishes the gallery. Its result must then be passed to the settings
		// screen by hand, because the test runner does not deliver activity results.
		list.performItemClick(blue, 2, 2);
		assertTrue(gallery.isFinishing());
		shadowOf(settings).receiveResult(started.intent, shadowOf(gallery).getResultCode(),
				shadowOf(gallery).getResultIntent());
		// The chosen position itself is saved as current_bg.
		assertEquals(2, prefs().getInt("current_bg", -1));

		// A new non-preview wallpaper at 480 by 800 draws two frames. The frames must include the
		// colour of bg7, the drawable at gallery position 2.
		WallpaperHost host = new WallpaperHost(false);
		host.show(480, 800);
		host.drawFrame();
		host.drawFrame();
		assertTrue(host.gl.drawn().contains(colour(R.drawable.bg7)));
	}

	@Test
	public void togglesReachTheirFlagsAndAutomaticUpdateAsksAboutGps() throws Exception {
		WalllpaperSetting settings = open();
		// Before buying, the refresh and sun toggles switch their flags off, but the double-tap
		// toggle leaves isEnableDoubleTab true.
		click(settings, "checkbox_showrefresh_button");
		assertFalse(WallpaperService.isRefresh_displayed);
		click(settings, "checkbox_sun");
		assertFalse(WallpaperService.isSun_displayed);
		click(settings, "checkbox_EnableDoubleTAB");
		assertTrue(WallpaperService.isEnableDoubleTab);

		assertTrue(buy(true));
		open();
		settings = open();
		// Once paid, the same toggle turns double tap off.
		click(settings, "checkbox_EnableDoubleTAB");
		assertFalse(WallpaperService.isEnableDoubleTab);
		// After two clicks on auto-update, the latest dialog must be titled GPS. Its positive
		// button must open the system location settings.
		click(settings, "checkbox_EnableAutoUpdate");
		click(settings, "checkbox_EnableAutoUpdate");
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("GPS", shadowOf(gps).getTitle().toString());
		gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
	}

	@Test
	public void searchFindsAPlaceShowsItsWeatherAndSavesIt() throws Exception {
		Robolectric.setupService(WallpaperService.class);
		AutoCompleteTextView search = search(open(), "boul");
		assertEquals(1, search.getAdapter().getCount());
		// The weather answer is delayed by 2000 ms, so right after the tap the place is already
		// saved but no dialog is showing yet.
		WeatherServer.answerAfter(2000);
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals(40.015f, prefs().getFloat("current_latitude", 0), 1e-4);
		assertNull(ShadowDialog.getLatestDialog());

		// within polls the main looper, up to 250 rounds of 20 ms, until the weather dialog
		// appears.
		within(() -> ShadowDialog.getLatestDialog() != null);
		Dialog weather = ShadowDialog.getLatestDialog();
		assertEquals("Boulder, Colorado", ((TextView) weather.findViewById(R.id.city_field)).getText().toString());
		// The dialog shows the place, the condition text with humidity on a second line, and the
		// temperature with a degree sign and F.
		assertEquals("CLOUDY\nHumidity: 45%", ((TextView) weather.findViewById(R.id.details_field)).getText().toString());
		assertEquals("38 \u00b0F", ((TextView) weather.findViewById(R.id.current_temperature_field)).getText().toString());
		// The dialog's first button saves condition 2 and closes the dialog.
		weather.findViewById(R.id.button1).performClick();
		assertEquals(2, prefs().getInt("last_weather_conditon_num", -1));
		assertFalse(weather.isShowing());
	}

	@Test
	public void purchaseAnswersCancelledUnpaidAndUnlocksOncePaid() throws Exception {
		// An unpaid purchase leaves the flag false. A paid one sets it, and the next screen must
		// hide the purchase button as INVISIBLE and set isFullversionSupported.
		assertFalse(buy(false));
		assertTrue(buy(true));
		WalllpaperSetting settings = open();
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.fab).getVisibility());
		assertTrue(WallpaperService.isFullversionSupported);
	}

	@Test
	public void rateButtonOpensTheAppPage() {
		WalllpaperSetting settings = open();
		// The rate row's button must start the app page for a result, using PLUS_ONE_REQUEST_CODE.
		row(settings, "rate").findViewById(R.id.plus_one_button).performClick();
		IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(CONSTANTS.APP_URL, started.intent.getDataString());
		assertEquals(CONSTANTS.PLUS_ONE_REQUEST_CODE, started.requestCode);
	}

	@Test
	public void otherAppButtonsOpenTheirStorePages() {
		WalllpaperSetting settings = open();
		View apps = row(settings, "other_apps");
		int[] buttons = { R.id.nature_app, R.id.mirror_app, R.id.bible_app };
		String[] pages = { CONSTANTS.NATURE_APP_URL, CONSTANTS.MIRROR_APP_URL, CONSTANTS.BIBLE_APP_URL };
		for (int i = 0; i < 3; i++) {
			apps.findViewById(buttons[i]).performClick();
			assertEquals("market://details?id=" + pages[i], shadowOf(settings).getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void backReportsALaunchToTheRatingPrompt() {
		WalllpaperSetting settings = open();
		// Back must not finish the screen; instead it counts one launch in the appirater
		// preferences.
		settings.onBackPressed();
		assertFalse(settings.isFinishing());
		assertEquals(1, settings.getSharedPreferences("appirater", Activity.MODE_PRIVATE).getLong("launch_count", 0));
	}
}
