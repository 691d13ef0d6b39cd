/*
 * Runs the wallpaper through a host that shows the engine, draws frames, taps and sends
 * broadcasts. Drawing is checked by the colour each drawable leaves in GL, and weather by the
 * condition and times saved to preferences. Timing matters: preview checks poll real time, weather
 * answers can be delayed, and within polls the main looper until background work is done.
 */
package com.lanvoria.mountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import host.WallpaperHost;
import host.WeatherServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WallpaperTest extends AppTest {

	private static int savedCondition() {
		// -1 means no condition has been saved.
		return prefs().getInt("last_weather_conditon_num", -1);
	}

	@Test
	public void liveEngineLoadsAndDrawsTheSavedConditionAndBackground() throws Exception {
		// Condition 5 and background 2 are saved before the engine starts. The frames must then
		// include c_sky, bg7 and the refresh button.
		prefs().edit().putInt("last_weather_conditon_num", 5).putInt("current_bg", 2).commit();
		WallpaperHost host = new WallpaperHost(false);
		host.show(480, 800);
		host.offsets(0.5f);
		host.drawFrame();
		host.drawFrame();
		assertTrue(host.gl.drawn().contains(colour(R.drawable.c_sky)));
		assertTrue(host.gl.drawn().contains(colour(R.drawable.bg7)));
		assertTrue(host.gl.drawn().contains(colour(R.drawable.refresh)));
		host.engine.onDestroy();
	}

	/**
	 * Draws frames in a busy loop until the drawable's colour appears or millis of real time pass.
	 * Real time is used rather than the looper's clock, so the preview's own timing is measured.
	 */
	private static boolean drawsWithin(WallpaperHost host, int drawable, long millis) throws Exception {
		int expected = colour(drawable);
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			host.drawFrame();
			if (host.gl.drawn().contains(expected)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void previewCyclesFromRainToThunderstormsEveryThreeSeconds() throws Exception {
		WallpaperHost host = new WallpaperHost(true);
		host.show(480, 800);
		// The preview must show c_sky within 4 s and then g_sky within the next 4 s.
		assertTrue(drawsWithin(host, R.drawable.c_sky, 4000));
		assertTrue(drawsWithin(host, R.drawable.g_sky, 4000));
		long hiding = System.currentTimeMillis();
		// Hiding pauses the engine's GL view, and the call must return in under a second.
		host.engine.onVisibilityChanged(false);
		assertTrue(System.currentTimeMillis() - hiding < 1000);
	}

	@Test
	public void refreshTapFetchesTheWeatherAtMostEveryFifteenMinutes() throws Exception {
		assertTrue(buy(true));
		placeAt("Seattle");
		WallpaperHost host = new WallpaperHost(false);
		host.show(480, 800);
		WeatherServer.answerAfter(2000);
		// Paid, with Seattle saved: the tap at (50, 50) must start a refresh. The refresh is not
		// done at once because the server answers after 2 s.
		host.tap(50, 50);
		assertFalse(WallpaperService.isRefreshDONE);
		within(() -> WallpaperService.isRefreshDONE);
		// Seattle's answer gives condition 5 with the text Showers.
		assertEquals(5, savedCondition());
		assertEquals("Showers", prefs().getString("last_weather_conditon", null));
		// A second tap right after, now at Anchorage, must leave Seattle's condition in place
		// rather than fetch again.
		placeAt("Anchorage");
		host.tap(50, 50);
		within(() -> WallpaperService.isRefreshDONE);
		assertEquals(5, savedCondition());
	}

	@Test
	public void doubleTapCyclesConditionsInTheFullVersionOnly() throws Exception {
		prefs().edit().putInt("last_weather_conditon_num", 6).commit();
		WallpaperHost free = new WallpaperHost(false);
		free.show(480, 800);
		// While unpaid, a double tap leaves condition 6.
		free.doubleTap(300, 600);
		assertEquals(6, savedCondition());

		assertTrue(buy(true));
		WallpaperHost host = new WallpaperHost(false);
		host.show(480, 800);
		// Once paid, each double tap steps the condition: 6 goes to 1, then 1 goes to 2.
		host.doubleTap(300, 600);
		assertEquals(1, savedCondition());
		host.doubleTap(300, 600);
		assertEquals(2, savedCondition());
	}

	@Test
	public void timeTickFetchesOnceTheIntervalHasPassedAndKeepsAFailure() throws Exception {
		assertTrue(buy(true));
		long now = System.currentTimeMillis();
		// Last update 30 minutes ago: the tick must not fetch, so the stored time stays unchanged.
		prefs().edit().putLong("last_updated_time", now - 30 * 60 * 1000).commit();
		WallpaperHost early = new WallpaperHost(false);
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(now - 30 * 60 * 1000, prefs().getLong("last_updated_time", 0));
		early.service.onDestroy();

		// 61 minutes ago and no place saved: the tick fetches, fails, and stores
		// last_updated_result as false.
		prefs().edit().putLong("last_updated_time", now - 61 * 60 * 1000).commit();
		WallpaperHost failing = new WallpaperHost(false);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		within(() -> !prefs().getBoolean("last_updated_result", true));
		failing.service.onDestroy();

		placeAt("Seattle");
		// With Seattle saved, the tick must save condition 5 and move last_updated_time to now or
		// later.
		prefs().edit().putLong("last_updated_time", now - 61 * 60 * 1000).commit();
		new WallpaperHost(false);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		within(() -> savedCondition() == 5);
		assertTrue(prefs().getLong("last_updated_time", 0) >= now);
	}

	@Test
	public void locationClientSavesTheLastKnownAndEachNewPosition() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The device's last known position, Denver, must be saved once the service starts.
		WallpaperHost.moveDeviceTo(app, "Denver");
		WallpaperHost host = new WallpaperHost(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(39.7392f, prefs().getFloat("current_latitude", 0), 1e-4);

		// Each new position replaces the saved one; Seattle saves both latitude and longitude.
		WallpaperHost.moveDeviceTo(app, "Seattle");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(47.6062f, prefs().getFloat("current_latitude", 0), 1e-4);
		assertEquals(-122.3321f, prefs().getFloat("current_longitude", 0), 1e-4);

		// After the service is destroyed and 61 minutes pass, a move to Anchorage must not be
		// saved, so location updates end with the service.
		host.service.onDestroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
		WallpaperHost.moveDeviceTo(app, "Anchorage");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(47.6062f, prefs().getFloat("current_latitude", 0), 1e-4);
	}
}
