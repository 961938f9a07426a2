package valrarix.fireflies;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.service.dreams.DreamService;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the Android system around a wallpaper engine or a dream, which Robolectric does not
 * play: the wallpaper manager's attach of an engine (preview or not) with its surface, and the calls
 * it then sends (visibility, offsets, touches, surface destroyed); the dream manager's window for a
 * dream and its surface callbacks; the device's last known position; and the main looper, which
 * Robolectric keeps paused.
 */
public final class Host {
	public static final int WIDTH = 1080;
	public static final int HEIGHT = 1920;

	public final WallpaperService.Engine engine;
	private final DreamService dream;
	private FakeSurfaceHolder surface = new FakeSurfaceHolder();

	// Attaches a new engine of the service as the system does and gives it a sized surface; it is not visible yet.
	public Host(WallpaperService service, boolean preview) throws Exception {
		engine = service.onCreateEngine();
		dream = null;
		// isPreview reads the wrapper only the system's attach makes.
		Object wrapper = unsafe().allocateInstance(Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
	}

	// Gives a created dream its window and starts it dreaming on a sized surface.
	public Host(DreamService dream) {
		this.dream = dream;
		engine = null;
		PhoneWindow window = new PhoneWindow(dream);
		WindowManager wm = (WindowManager)dream.getSystemService(Context.WINDOW_SERVICE);
		window.setWindowManager(wm, null, "dream");
		wm.addView(window.getDecorView(), window.getAttributes());
		ReflectionHelpers.setField(DreamService.class, dream, "mWindow", (Window)window);
		dream.onAttachedToWindow();
		dream.onDreamingStarted();
		ViewGroup content = window.findViewById(android.R.id.content);
		ShadowSurfaceView view = Shadow.extract(content.getChildAt(0));
		surface = view.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
		}
		surface.emitSurfaceChanged(PixelFormat.RGBX_8888, WIDTH, HEIGHT);
	}

	public void show(boolean visible) {
		engine.onVisibilityChanged(visible);
	}

	// The launcher's offsets on five home screens.
	public void scroll(float xOffset) {
		engine.onOffsetsChanged(xOffset, 0, 0.25f, 0, (int)(-xOffset * WIDTH), 0);
	}

	// A one-finger horizontal drag.
	public void drag(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, fromX);
		touch(t, MotionEvent.ACTION_MOVE, toX);
		touch(t, MotionEvent.ACTION_UP, toX);
	}

	private void touch(long downTime, int action, float x) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, HEIGHT / 2, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	// The surface goes away (the engine is dropped, or the dream ends).
	public void destroySurface() {
		if (engine != null) {
			engine.onSurfaceDestroyed(surface);
			engine.onDestroy();
		} else {
			dream.onDreamingStopped();
			for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
				callback.surfaceDestroyed(surface);
			}
			dream.onDetachedFromWindow();
		}
	}

	public static void setLocation(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	// Runs what is posted to the main thread, such as preference change callbacks.
	public static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	private static sun.misc.Unsafe unsafe() {
		return ReflectionHelpers.getStaticField(sun.misc.Unsafe.class, "theUnsafe");
	}
}
