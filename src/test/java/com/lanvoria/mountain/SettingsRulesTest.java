/*
 * Checks edge rules of the settings screen: the day/night picker's entry 2 with and without
 * purchase, activity results with missing extras, how search rows lay out and convert coordinates,
 * and an empty search. Each test starts in the free version with the flags AppTest.installApp
 * resets.
 */
package com.lanvoria.mountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.lanvoria.mountain.setting.WalllpaperSetting;
import com.lanvoria.mountain.utility.BillingActivity;
import com.lanvoria.mountain.utility.SearchListAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingsRulesTest extends AppTest {

	@Test
	public void automaticDayNightOpensBillingInTheFreeVersionOnly() throws Exception {
		WalllpaperSetting settings = open();
		// checkbox_enableSound opens the day/night picker. Position 2 is the entry that, once
		// paid, clears both the day and night flags.
		click(settings, "checkbox_enableSound");
		pick(2);
		// While unpaid, the choice only starts BillingActivity, and the forced-day flag keeps its
		// reset value, true.
		assertEquals(BillingActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(WallpaperService.isUserSelectDay);

		// buy(true) runs the whole purchase flow and must report the full version as stored.
		assertTrue(buy(true));
		settings = open();
		click(settings, "checkbox_enableSound");
		pick(2);
		// Once paid, no activity starts, and neither day nor night is forced.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(WallpaperService.isUserSelectDay);
		assertFalse(WallpaperService.isUserSelectNight);
	}

	@Test
	public void activityResultsWithoutExtrasClearTheRefreshFlag() {
		WalllpaperSetting settings = open();
		WalllpaperSetting.setRefreshNeeded(true);
		// Request 11 with no Intent at all still clears the refresh flag.
		shadowOf(settings).callOnActivityResult(11, Activity.RESULT_CANCELED, null);
		assertFalse(WalllpaperSetting.isRefreshNeeded());
		// Request 0 with a data extra sets the flag again, so the next check proves that a clear
		// really happened.
		shadowOf(settings).callOnActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("data", 1));
		assertTrue(WalllpaperSetting.isRefreshNeeded());
		// An OK answer for request 11 whose Intent lacks a result extra clears the flag and saves
		// no background. current_bg stays absent and reads back as the default, -1.
		shadowOf(settings).callOnActivityResult(11, Activity.RESULT_OK, new Intent());
		assertFalse(WalllpaperSetting.isRefreshNeeded());
		assertEquals(-1, prefs().getInt("current_bg", -1));
	}

	@Test
	public void searchRowsShowOneOrTwoLinesAndCoordinatesInMillionths() throws Exception {
		WalllpaperSetting settings = open();
		// The query er must find exactly two addresses, Denver first and Boulder second.
		AutoCompleteTextView search = search(settings, "er");
		SearchListAdapter adapter = (SearchListAdapter) search.getAdapter();
		assertEquals(2, adapter.getCount());
		ListView parent = new ListView(settings);
		View denver = adapter.getView(0, null, parent);
		// Denver's row shows text3 and hides text1. Boulder's row hides text3 and shows its
		// locality, Downtown, in text2, so rows differ in how many lines they use.
		assertEquals(View.VISIBLE, denver.findViewById(R.id.text3).getVisibility());
		assertEquals(View.GONE, denver.findViewById(R.id.text1).getVisibility());
		View boulder = adapter.getView(1, null, parent);
		assertEquals(View.GONE, boulder.findViewById(R.id.text3).getVisibility());
		assertEquals("Downtown", ((android.widget.TextView) boulder.findViewById(R.id.text2)).getText().toString());
		Address address = adapter.getItem(0);
		// Coordinates come back in millionths of a degree: 39.7392 becomes 39,739,200 and
		// -104.9903 becomes -104,990,300.
		assertEquals(39739200, adapter.GetLatitudeE6(address));
		assertEquals(-104990300, adapter.GetLongitudeE6(address));
	}

	@Test
	public void emptySearchShowsNoDropdown() throws Exception {
		// An empty query must leave the adapter empty and the dropdown closed.
		AutoCompleteTextView search = search(open(), "");
		assertEquals(0, search.getAdapter().getCount());
		assertFalse(search.isPopupShowing());
	}
}
