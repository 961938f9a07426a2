// Stands in for a device: starts each screen as Android would, prints the texts on it and saves a
// picture of its window under target/screens/; runs the wallpaper and the dream a few seconds and
// prints what they draw each second. Run by the README's Start commands, not by mvn test.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import valrarix._engine30.RenderManager;
import valrarix._engine30.ThingManager;
import valrarix._engine30.Vector3;
import valrarix.fireflies.DreamService;
import valrarix.fireflies.Host;
import valrarix.fireflies.HowToActivity;
import valrarix.fireflies.IsolatedRenderer;
import valrarix.fireflies.UpsellActivity;
import valrarix.fireflies.WallpaperService;
import valrarix.fireflies.WallpaperSettings;
import valrarix.stubs.CountingEGL14;
import valrarix.stubs.RecordingGLES20;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void settings() throws Exception {
		show(WallpaperSettings.class, "settings");
	}

	@Test
	public void howto() throws Exception {
		show(HowToActivity.class, "howto");
	}

	@Test
	public void upsell() throws Exception {
		show(UpsellActivity.class, "upsell");
	}

	private static void show(Class<? extends Activity> type, String name) throws Exception {
		Activity activity = Robolectric.buildActivity(type).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + activity.getTitle());
		printTexts(decor);

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i));
		}
	}

	private static final String[] PROGRAMS = { "blend_no_alpha", "background", "grass", "p_basic", "simple", "tint" };

	// The live wallpaper on the home screen: scrolled across the home screens, then opened in the
	// picker's preview and dragged, then hidden and destroyed.
	@Test
	public void wallpaper() throws Exception {
		Host.setLocation(51.5, -0.1);
		ServiceController<WallpaperService> service = Robolectric.buildService(WallpaperService.class).create();
		IsolatedRenderer renderer = ReflectionHelpers.getField(service.get(), "renderer");
		Host home = new Host(service.get(), false);
		home.show(true);
		for (int i = 0; i <= 4; i++) {
			home.scroll(i / 4.0f);
			second(renderer, "home screen, offset " + i / 4.0f);
		}
		home.show(false);
		second(renderer, "hidden");

		Host preview = new Host(service.get(), true);
		preview.show(true);
		second(renderer, "preview");
		preview.drag(900, 100);
		second(renderer, "preview, dragged left");
		preview.show(false);
		preview.destroySurface();
		home.destroySurface();
		Thread thread = ReflectionHelpers.getField(service.get(), "rendererThread");
		service.destroy();
		System.out.println("destroyed: render thread " + (thread.isAlive() ? "still running" : "stopped"));
	}

	// The daydream.
	@Test
	public void dream() throws Exception {
		Host.setLocation(51.5, -0.1);
		ServiceController<DreamService> service = Robolectric.buildService(DreamService.class).create();
		IsolatedRenderer renderer = ReflectionHelpers.getField(service.get(), "renderer");
		Host host = new Host(service.get());
		for (int i = 0; i < 4; i++) {
			second(renderer, "dreaming");
		}
		host.destroySurface();
		service.destroy();
	}

	// Lets the renderer run a second, then prints what it drew in it.
	private static void second(IsolatedRenderer renderer, String what) throws InterruptedException {
		int swaps = CountingEGL14.swaps();
		RecordingGLES20.reset();
		Thread.sleep(1000);
		RenderManager rm = ReflectionHelpers.getField(renderer, "rm");
		List<String> used = new ArrayList<>();
		for (String name : PROGRAMS) {
			if (rm.shaderManager.getProgram(name) != null && RecordingGLES20.programsUsed().contains(rm.shaderManager.getProgram(name).getID())) {
				used.add(name);
			}
		}
		int fireflies;
		synchronized (renderer) {
			fireflies = ReflectionHelpers.<ThingManager>getField(renderer, "fireflyManager").countByTargetname("firefly");
		}
		Vector3 camera = ReflectionHelpers.getField(renderer, "cameraPos");
		System.out.printf("%-30s frames %2d, draw calls %4d, programs %s%n", what, CountingEGL14.swaps() - swaps,
				RecordingGLES20.drawCount(), used);
		System.out.printf("%-30s firefly glow %s, time-of-day light %s, fireflies %d, camera x %.2f%n", "",
				colour(rm, "tint"), colour(rm, "grass"), fireflies, camera.x);
	}

	private static String colour(RenderManager rm, String program) {
		float[] c = (rm.shaderManager.getProgram(program) == null) ? null
				: RecordingGLES20.lastUniform(rm.shaderManager.getProgram(program).getID(), "u_colorA");
		return (c == null) ? "-" : String.format("(%.2f %.2f %.2f %.2f)", c[0], c[1], c[2], c[3]);
	}
}
