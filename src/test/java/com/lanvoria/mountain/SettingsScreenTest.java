package com.lanvoria.mountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.AdView;
import com.lanvoria.mountain.setting.WalllpaperSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@Test
	public void settingsScreenOpensWithListSearchPurchaseAndBanner() {
		WalllpaperSetting settings = Robolectric.setupActivity(WalllpaperSetting.class);
		assertEquals(11, settings.getListView().getAdapter().getCount());
		assertNotNull(settings.findViewById(R.id.searchEdit_imagelist));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.fab).getVisibility());
		LinearLayout ads = settings.findViewById(R.id.adViewContainer);
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}
}
