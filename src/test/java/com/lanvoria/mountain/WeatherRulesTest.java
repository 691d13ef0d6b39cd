/*
 * Calls the weather logic of WallpaperService directly against a started service. It covers
 * icon-to-condition mapping with its cloud and snow flags, reading a place's weather and sun
 * times, the null cases, failure counting on refresh, and the update-interval check. Results are
 * read from preferences and, by reflection, from the service's instance and static fields.
 */
package com.lanvoria.mountain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvoria.mountain.WallpaperService.WeatherConditions;
import com.lanvoria.mountain.utility.Weather;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import host.WeatherServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class WeatherRulesTest extends AppTest {

	private WallpaperService service;

	@Before
	public void startService() {
		// A fresh service for each test. Its instance flags are the ones that the icon conversion
		// sets.
		service = Robolectric.setupService(WallpaperService.class);
	}

	private boolean flag(String name) {
		return ReflectionHelpers.getField(service, name);
	}

	/**
	 * Reads an int static field of WallpaperService by reflection, such as the sun times or the
	 * failure count.
	 */
	private static int sun(String name) {
		return ReflectionHelpers.getStaticField(WallpaperService.class, name);
	}

	@Test
	public void iconsMapToConditionsWithCloudAndSnowFlags() {
		// Each row holds an icon, its condition, and the expected cloud and snow flags. Icons 1
		// and 4 both map to clear, but only 4 sets clouds, and 99 maps to cloudy.
		Object[][] icons = { { 1, WeatherConditions.D1_CLEAR, false, false },
				{ 4, WeatherConditions.D1_CLEAR, true, false }, { 32, WeatherConditions.D2_CLOUDY, true, false },
				{ 8, WeatherConditions.D3_DREARY, false, false }, { 11, WeatherConditions.D4_FOG, false, false },
				{ 18, WeatherConditions.D5_RAIN_SHOWERS, false, false },
				{ 15, WeatherConditions.D6_THUNDERSTORMS, false, false },
				{ 19, WeatherConditions.D7_FLURRIES_SNOW, false, true },
				{ 23, WeatherConditions.D7_FLURRIES_SNOW, false, false },
				{ 24, WeatherConditions.D2_CLOUDY, false, false }, { 29, WeatherConditions.D9_SLEET, false, false },
				{ 99, WeatherConditions.D2_CLOUDY, false, false } };
		for (Object[] icon : icons) {
			assertEquals("icon " + icon[0], icon[1], WallpaperService.convertWeatherIconToImageSet((int) icon[0]));
			// Flags are read after each call. Icon 19 sets snow and the next icon, 23, must clear
			// it, so every call sets both flags afresh.
			assertEquals("clouds of icon " + icon[0], icon[2], flag("mbManyClouds"));
			assertEquals("snows of icon " + icon[0], icon[3], flag("mbManySnows"));
		}
	}

	@Test
	public void weatherTextReadsThePlaceAndItsAmAndPmSunTimes() {
		placeAt("Denver");
		// Reading the weather also stores the sun times as a side effect.
		Weather weather = WallpaperService.getWeatherText();
		assertEquals("Denver", weather.city);
		assertEquals("Colorado", weather.state);
		assertEquals("41", weather.temperature);
		assertEquals("38%", weather.humidity);
		assertEquals("Sunny", weather.weathertext);
		assertEquals("1", weather.weatherCnd);
		assertEquals(658, sun("mnSunriseTime"));
		assertEquals(1638, sun("mnSunsetTime"));

		placeAt("Utqiagvik");
		assertNotNull(WallpaperService.getWeatherText());
		assertEquals(1312, sun("mnSunriseTime"));
		assertEquals(1412, sun("mnSunsetTime"));

		// In Fairbanks the stored sunset, 47, is kept even though it is below the sunrise, 258.
		placeAt("Fairbanks");
		assertNotNull(WallpaperService.getWeatherText());
		assertEquals(258, sun("mnSunriseTime"));
		assertEquals(47, sun("mnSunsetTime"));
	}

	@Test
	public void weatherTextIsNullWithoutPlaceOnErrorStatusAndOnAnswersThatAreNotXml() throws Throwable {
		assertNull(WallpaperService.getWeatherText());

		// A NaN latitude gives null, the same as having no place saved.
		prefs().edit().putFloat("current_latitude", Float.NaN).putFloat("current_longitude", 0f).commit();
		assertNull(WallpaperService.getWeatherText());

		placeAt("Denver");
		// An HTML page instead of XML must also give null.
		answering("<html>down for maintenance</html>", () -> assertNull(WallpaperService.getWeatherText()));
	}

	/** Runs the check while a server in the weather server's place answers every query with this page. */
	private static void answering(String page, ThrowingRunnable check) throws Throwable {
		// Stops the weather server so this plain server can take port 80 on loopback. The finally
		// block restarts it so later tests find it.
		WeatherServer.stop();
		HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		plain.createContext("/", exchange -> {
			byte[] bytes = page.getBytes();
			// Content length is the byte count, not the character count.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		plain.start();
		try {
			check.run();
		} finally {
			plain.stop(0);
			WeatherServer.start();
		}
	}

	/**
	 * Runs one refresh and waits until the service marks it done.
	 */
	private static void refresh() throws Exception {
		prefs().edit().remove("last_refresh_pressed").commit();
		WallpaperService.onRefreshPressed();
		within(() -> WallpaperService.isRefreshDONE);
	}

	@Test
	public void checkWeatherCountsFailuresRecordsTheResultAndKeepsTheConditionOfAFailedFetch() throws Throwable {
		// With no place saved the fetch fails: one failure is counted and false is stored.
		refresh();
		assertEquals(1, sun("mnLastUpdateFailureCount"));
		assertFalse(prefs().getBoolean("last_updated_result", true));

		placeAt("Miami");
		// Miami succeeds: the count resets to 0, true is stored, and condition 6 is saved.
		refresh();
		assertEquals(0, sun("mnLastUpdateFailureCount"));
		assertTrue(prefs().getBoolean("last_updated_result", false));
		assertEquals(6, prefs().getInt("last_weather_conditon_num", -1));

		// An XML answer with only text and an icon counts as failed. The current weather stays 6
		// from Miami.
		answering("<?xml version=\"1.0\"?>\n<weathertext>Showers</weathertext>\n<weathericon>12</weathericon>\n",
				WeatherRulesTest::refresh);
		assertEquals(6, sun("mnCurWeather"));
		assertFalse(prefs().getBoolean("last_updated_result", true));
	}

	@Test
	public void checkUpdateForcesOrComparesTheTimeWithTheInterval() {
		// With false, checkUpdate returns true. A true call right after it is too soon.
		assertTrue(service.checkUpdate(false));
		assertFalse(service.checkUpdate(true));
		long now = System.currentTimeMillis();
		prefs().edit().putLong("last_updated_time", now - 30 * 60 * 1000).commit();
		// With true, 30 minutes since the stored time is too soon, and 61 minutes is due.
		assertFalse(service.checkUpdate(true));
		prefs().edit().putLong("last_updated_time", now - 61 * 60 * 1000).commit();
		assertTrue(service.checkUpdate(true));
	}
}
