// Host stand-in for Android's part of a live wallpaper: installs the app (grants the permissions
// its manifest asks for), attaches the service's engine as the home-screen wallpaper or as a
// preview, and calls the engine and, through its GL view, the renderer as Android does, with the
// GL stand-in.
package host;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import com.lanvoria.mountain.WallpaperService;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public final class WallpaperHost {

	public final WallpaperService service;
	public final Engine engine;
	public final GLSurfaceView.Renderer renderer;
	public final GLStandIn gl = new GLStandIn();
	private long eventTime = SystemClock.uptimeMillis();

	/** Grants the permissions that the manifest asks for, as an install does. */
	public static void install(Application application) throws Exception {
		PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
				PackageManager.GET_PERMISSIONS);
		// Grants all at once; since Android 6 a real install leaves dangerous permissions to the
		// user.
		shadowOf(application).grantPermissions(info.requestedPermissions);
	}

	/** Puts the device at a place of places.csv: LocationManager's network provider reports it now. */
	public static void moveDeviceTo(Context context, String placeName) {
		Places.Place place = Places.named(placeName);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(place.latitude);
		location.setLongitude(place.longitude);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
	}

	/** Creates the service and attaches its engine, as the home-screen wallpaper or as a preview. */
	public WallpaperHost(boolean preview) throws Exception {
		service = Robolectric.setupService(WallpaperService.class);
		engine = service.onCreateEngine();
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Object wrapper = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
				Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		engine.onCreate(engine.getSurfaceHolder());
		renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "mGLSurfaceView"), "mRenderer");
	}

	/** Shows the wallpaper and gives the renderer its surface. */
	public void show(int width, int height) {
		engine.onVisibilityChanged(true);
		// Runs on the calling thread with a null EGLConfig; GLSurfaceView calls it on its GL
		// thread.
		renderer.onSurfaceCreated(gl.gl(), null);
		renderer.onSurfaceChanged(gl.gl(), width, height);
	}

	public void drawFrame() {
		gl.newFrame();
		renderer.onDrawFrame(gl.gl());
	}

	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y, 0);
		touch(MotionEvent.ACTION_UP, x, y, 10);
	}

	public void doubleTap(float x, float y) {
		tap(x, y);
		touch(MotionEvent.ACTION_DOWN, x, y, 60);
		touch(MotionEvent.ACTION_UP, x, y, 10);
		eventTime += 1000;
	}

	public void offsets(float xOffset) {
		engine.onOffsetsChanged(xOffset, 0f, 0.25f, 0f, 0, 0);
	}

	private void touch(int action, float x, float y, long after) {
		eventTime += after;
		MotionEvent event = MotionEvent.obtain(eventTime, eventTime, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}
}
