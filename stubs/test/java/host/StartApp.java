// The start: runs the app here with Robolectric standing for Android and the host stand-ins for the
// rest. It does the host's part only: starts the weather server, puts the device at a place of
// places.csv, attaches the wallpaper engine as the home-screen wallpaper, shows it and draws frames,
// then opens the settings screen and writes its screenshot. The app runs unpaid.
// Run: mvn -q test -Dtest=StartApp
package host;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.lanvoria.mountain.R;
import com.lanvoria.mountain.WallpaperService;
import com.lanvoria.mountain.setting.WalllpaperSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WeatherServer.start();
		WallpaperHost.install(app);

		Places.Place place = Places.named("Denver");
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(place.latitude);
		location.setLongitude(place.longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).simulateLocation(location);

		WallpaperHost host = new WallpaperHost(false);
		shadowOf(Looper.getMainLooper()).idle();
		host.show(1080, 1920);
		Set<String> drawn = new LinkedHashSet<>();
		for (int frame = 0; frame < 3; frame++) {
			host.drawFrame();
			for (Integer colour : host.gl.drawn()) {
				drawn.add(drawableOf(app, colour));
			}
		}
		WallpaperService.CSPRenderer renderer = (WallpaperService.CSPRenderer) host.renderer;
		System.out.println("place saved by the location client: "
				+ app.getSharedPreferences("com.lanvoria", Context.MODE_PRIVATE).getFloat("current_latitude", 0) + ", "
				+ app.getSharedPreferences("com.lanvoria", Context.MODE_PRIVATE).getFloat("current_longitude", 0));
		System.out.println("condition: " + WallpaperService.WeatherConditions.values()[renderer.getLoadedImageset()]
				+ ", " + (renderer.getLoadedImagesetDayNight() ? "night" : "day"));
		System.out.println("the frames drew: " + drawn);

		WalllpaperSetting settings = Robolectric.setupActivity(WalllpaperSetting.class);
		View screen = settings.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/settings-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("settings screen: " + png.getAbsolutePath());
	}

	/** The names of the drawables whose texture has this colour. */
	private static String drawableOf(Context context, Integer colour) throws Exception {
		StringBuilder names = new StringBuilder();
		for (Field field : R.drawable.class.getFields()) {
			Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(context.getResources(), field.getInt(null));
			ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
			bitmap.copyPixelsToBuffer(pixels);
			if (colour != null && bitmap.getWidth() == 32
					&& GLStandIn.centre(pixels, bitmap.getWidth(), bitmap.getHeight()) == colour) {
				names.append(names.length() > 0 ? "/" : "").append(field.getName());
			}
		}
		return names.length() > 0 ? names.toString() : "a transparent centre";
	}
}
