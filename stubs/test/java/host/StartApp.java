// The start: runs the app here with Robolectric standing for Android and the host stand-ins for the
// rest. It does the host's part only: starts the weather server, puts the device at a place of
// places.csv, attaches the wallpaper engine as the home-screen wallpaper, shows it and draws frames,
// then opens the settings screen and writes its screenshot. The app runs unpaid.
// Run: mvn -q test -Dtest=StartApp
package host;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanvoria.mountain.R;
import com.lanvoria.mountain.WallpaperService;
import com.lanvoria.mountain.setting.WalllpaperSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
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

		WallpaperHost.moveDeviceTo(app, "Denver");

		WallpaperHost host = new WallpaperHost(false);
		shadowOf(Looper.getMainLooper()).idle();
		host.show(1080, 1920);
		Map<Integer, String> textures = drawablesByColour(app);
		Set<String> drawn = new LinkedHashSet<>();
		for (int frame = 0; frame < 3; frame++) {
			host.drawFrame();
			for (Integer colour : host.gl.drawn()) {
				drawn.add(textures.getOrDefault(colour, "a transparent centre"));
			}
		}
		WallpaperService.CSPRenderer renderer = (WallpaperService.CSPRenderer) host.renderer;
		SharedPreferences prefs = app.getSharedPreferences("com.lanvoria", Context.MODE_PRIVATE);
		System.out.println("place saved by the location client: " + prefs.getFloat("current_latitude", 0) + ", "
				+ prefs.getFloat("current_longitude", 0));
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

	/** The names of the wallpaper's textures (32 pixels square) by the colour the GL stand-in keeps. */
	private static Map<Integer, String> drawablesByColour(Context context) throws Exception {
		Map<Integer, String> names = new HashMap<>();
		for (Field field : R.drawable.class.getFields()) {
			int drawable = field.getInt(null);
			if (android.graphics.BitmapFactory.decodeResource(context.getResources(), drawable).getWidth() == 32) {
				names.merge(GLStandIn.colour(context.getResources(), drawable), field.getName(), (a, b) -> a + "/" + b);
			}
		}
		return names;
	}
}
