package valrarix.stubs;

import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

/**
 * Stands in for the device's EGL (android.opengl.EGL14). Robolectric's ShadowEGL14 makes a fake
 * display, ES 2 context and window surfaces; this one also counts buffer swaps, one per frame the
 * render thread finishes, so a test or a run can show how many frames were drawn.
 */
@Implements(EGL14.class)
public class CountingEGL14 extends ShadowEGL14 {
	private static int swaps = 0;

	public static synchronized int swaps() {
		return swaps;
	}

	@Implementation
	protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		synchronized (CountingEGL14.class) {
			swaps++;
		}
		return true;
	}
}
