package valrarix.fireflies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Set;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import valrarix._engine30.GlobalTime;
import valrarix._engine30.RenderManager;
import valrarix.stubs.CountingEGL14;
import valrarix.stubs.RecordingGLES20;

// The wallpaper and the dream as the system runs them: service -> engine or window -> RendererThread -> IsolatedRenderer.
@RunWith(RobolectricTestRunner.class)
public class WallpaperServiceTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
	private ServiceController<?> controller;
	private IsolatedRenderer renderer;

	private Host wallpaper(boolean preview) throws Exception {
		controller = Robolectric.buildService(WallpaperService.class).create();
		renderer = ReflectionHelpers.getField(controller.get(), "renderer");
		Host host = new Host((WallpaperService)controller.get(), preview);
		host.show(true);
		return host;
	}

	// Destroyed, the service ends its render thread, and its renderer follows the settings no more.
	@After
	public void tearDown() {
		Thread thread = ReflectionHelpers.getField(controller.get(), "rendererThread");
		controller.destroy();
		assertFalse(thread.isAlive());
		int fireflies = renderer.prefFireflies;
		prefs.edit().putString("pref_fireflies", fireflies == 2 ? "0" : "2").commit();
		Host.idle();
		assertEquals(fireflies, renderer.prefFireflies);
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			assertTrue(what, System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
	}

	private static void frames(int n) throws InterruptedException {
		int until = CountingEGL14.swaps() + n;
		waitFor(n + " frames", () -> CountingEGL14.swaps() >= until);
	}

	private int fireflies() {
		synchronized (renderer) {
			return renderer.fireflyManager.countByTargetname("firefly");
		}
	}

	private int program(String name) {
		RenderManager rm = ReflectionHelpers.getField(renderer, "rm");
		return rm.shaderManager.getProgram(name).getID();
	}

	// Shown, it draws the sky, trees, grass and fireflies; hidden, it stops drawing; shown again, it goes on.
	@Test
	public void visibleDrawsTheSceneHiddenStops() throws Exception {
		Host host = wallpaper(false);
		frames(2);
		RecordingGLES20.reset();
		frames(2);
		Set<Integer> used = RecordingGLES20.programsUsed();
		for (String name : new String[] { "background", "grass", "simple", "tint" }) {
			assertTrue(name, used.contains(program(name)));
		}
		assertTrue(RecordingGLES20.drawCount() >= 2 * 10);

		host.show(false);
		// A frame under way is finished; then the thread waits untimed until shown again.
		Thread thread = ReflectionHelpers.getField(controller.get(), "rendererThread");
		waitFor("thread waiting", () -> thread.getState() == Thread.State.WAITING);
		int swaps = CountingEGL14.swaps();
		Thread.sleep(200);
		assertEquals(swaps, CountingEGL14.swaps());
		host.show(true);
		frames(2);
	}

	// The first firefly comes at once and the next waits 5 s; they never pass the count the settings
	// choose ("0": five).
	@Test
	public void firefliesSpawnUpToTheChosenCount() throws Exception {
		prefs.edit().putString("pref_fireflies", "0").commit();
		wallpaper(false);
		waitFor("one firefly, the next one waiting", () -> fireflies() == 1 && IsolatedRenderer.fireflySpawnDelay > 4);
		int most = 0;
		for (int i = 0; i < 8; i++) {
			synchronized (renderer) {
				IsolatedRenderer.fireflySpawnDelay = 0;	// as if 5 s had passed
			}
			frames(2);
			most = Math.max(most, fireflies());
		}
		assertEquals(5, most);
	}

	// A change in the settings reaches the running renderer: new colour and count, fireflies respawned.
	@Test
	public void changedPreferencesReachTheRenderer() throws Exception {
		wallpaper(false);
		frames(2);
		prefs.edit().putString("pref_firefly_color", "0 1 0 1").putString("pref_fireflies", "2").apply();
		Host.idle();
		synchronized (renderer) {
			assertEquals(2, renderer.prefFireflies);
		}
		// The glow of a respawned firefly: green, faded by its pulse
		waitFor("green glow", () -> {
			float[] glow = RecordingGLES20.lastUniform(program("tint"), "u_colorA");
			return glow != null && glow[0] == 0 && glow[2] == 0;
		});
	}

	// Launcher offsets move the camera across (0: left, 1: right); once they have moved, a drag
	// doesn't. In preview no offsets come, and a drag moves it.
	@Test
	public void offsetsAndPreviewDragsMoveTheCamera() throws Exception {
		Host host = wallpaper(false);
		host.scroll(0);
		waitFor("camera left", () -> renderer.cameraPos.x < -5);
		host.scroll(1);
		waitFor("camera right", () -> renderer.cameraPos.x > 5);
		host.drag(800, 200);
		frames(2);
		assertEquals(10, renderer.desiredCameraPos.x, 1e-3f);
		host.show(false);

		Host preview = new Host((WallpaperService)controller.get(), true);
		preview.show(true);
		waitFor("camera centred", () -> Math.abs(renderer.cameraPos.x) < 1);
		// 600 px to the left on a 1080 px screen: offset 0.5 + 600/1080/3
		preview.drag(800, 200);
		frames(2);
		assertEquals(0.6852f * 20 - 10, renderer.desiredCameraPos.x, 1e-2f);
		waitFor("camera follows the drag", () -> renderer.cameraPos.x > 2);
	}

	// A hidden engine lets go of its accelerometer even when the preview has become the current
	// engine; a destroyed one also of its orientation events.
	@Test
	public void hiddenAndDestroyedEnginesLetGoOfTheSensors() throws Exception {
		Host host = wallpaper(false);
		SensorManager sensors = (SensorManager)controller.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		for (String events : new String[] { "setAccelerometerEventsEnabled", "setOrientationEventsEnabled" }) {
			ReflectionHelpers.callInstanceMethod(host.engine, events, ClassParameter.from(boolean.class, true));
		}
		host.show(true);
		assertEquals(2, shadowOf(sensors).getListeners().size());
		new Host((WallpaperService)controller.get(), true).show(true);
		host.show(false);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		host.destroySurface();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	// Super fast day runs the time of day on the render clock, a day in 72 s: midnight at its start,
	// noon 36 s later.
	@Test
	public void superFastDayFollowsTheRenderClock() throws Exception {
		// On the equator at the time zone's own longitude the sun rises near 6:00 and sets near 18:00.
		Host.setLocation(0, TimeZone.getDefault().getRawOffset() / 3600000.0 * 15);
		prefs.edit().putString("pref_lightcolor1", "0 0 1 1").putString("pref_lightcolor3", "0 1 0 1")
				.putBoolean("pref_superfastday", true).commit();
		wallpaper(false);
		frames(2);
		assertEquals(1, RecordingGLES20.lastUniform(program("grass"), "u_colorA")[2], 0);
		synchronized (renderer) {
			GlobalTime time = ReflectionHelpers.getField(renderer, "time");
			long start = ReflectionHelpers.getField(time, "nsStart");
			ReflectionHelpers.setField(time, "nsStart", start - 36000000000L);
		}
		frames(2);
		assertEquals(1, RecordingGLES20.lastUniform(program("grass"), "u_colorA")[1], 0);
	}

	// The dream draws the same scene.
	@Test
	public void dreamDrawsTheScene() throws Exception {
		controller = Robolectric.buildService(DreamService.class).create();
		new Host((DreamService)controller.get());
		renderer = ReflectionHelpers.getField(controller.get(), "renderer");
		frames(2);
		RecordingGLES20.reset();
		frames(1);
		assertTrue(RecordingGLES20.programsUsed().contains(program("background")));
	}
}
