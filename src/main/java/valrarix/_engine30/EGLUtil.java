package valrarix._engine30;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.SurfaceHolder;

/**
 * EGL14 display, OpenGL ES 2 context and window surfaces of the render thread. Only the render
 * thread calls the instance methods: EGL binds a context to the thread that makes it current.
 */
public class EGLUtil {
	private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
	private EGLConfig config;
	private EGLContext context = EGL14.EGL_NO_CONTEXT;

	/**
	 * Makes the holder's surface current, first making the display and context when there is none.
	 * True when the context is new: GL objects of an old one are gone and must be made again.
	 */
	boolean makeCurrent(EGLSurfaceHolder holder) {
		boolean newContext = false;
		if (context == EGL14.EGL_NO_CONTEXT) {
			display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			EGL14.eglInitialize(display, version, 0, version, 1);
			int[] attribs = {
					EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
					EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
					EGL14.EGL_DEPTH_SIZE, 16,
					EGL14.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] numConfigs = new int[1];
			EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0);
			config = configs[0];
			context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT,
					new int[] { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE }, 0);
			newContext = true;
		}
		if (holder.eglSurface == EGL14.EGL_NO_SURFACE) {
			holder.eglSurface = EGL14.eglCreateWindowSurface(display, config, holder.surfaceHolder,
					new int[] { EGL14.EGL_NONE }, 0);
		}
		EGL14.eglMakeCurrent(display, holder.eglSurface, holder.eglSurface, context);
		return newContext;
	}

	// False when the context was lost (the device slept, say): the caller drops it and makes a new one.
	boolean swap(EGLSurfaceHolder holder) {
		return EGL14.eglSwapBuffers(display, holder.eglSurface) || EGL14.eglGetError() != EGL14.EGL_CONTEXT_LOST;
	}

	// Lets go of the holder's window surface; the context stays for the next surface.
	void release(EGLSurfaceHolder holder) {
		EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
		EGL14.eglDestroySurface(display, holder.eglSurface);
		holder.eglSurface = EGL14.EGL_NO_SURFACE;
	}

	void destroy() {
		if (context != EGL14.EGL_NO_CONTEXT) {
			EGL14.eglDestroyContext(display, context);
			EGL14.eglTerminate(display);
			context = EGL14.EGL_NO_CONTEXT;
		}
	}

	/**
	 * A surface the system hands an engine or a dream, with its size. The service's threads set it;
	 * the render thread makes and drops the EGL surface on it.
	 */
	public static class EGLSurfaceHolder {
		private SurfaceHolder surfaceHolder;
		private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
		private volatile int width;
		private volatile int height;
		private volatile boolean resized;

		public void setSurface(SurfaceHolder holder) {
			surfaceHolder = holder;
		}

		public void onSurfaceResized(int width, int height) {
			this.width = width;
			this.height = height;
			resized = true;
		}

		public int getWidth() {
			return width;
		}

		int getHeight() {
			return height;
		}

		// True once after each resize, so the renderer hears of a size once.
		boolean takeResized() {
			boolean was = resized;
			resized = false;
			return was;
		}

		@Override
		public String toString() {
			return String.format("%x %dx%d", (surfaceHolder == null) ? 0 : surfaceHolder.hashCode(), width, height);
		}
	}
}
