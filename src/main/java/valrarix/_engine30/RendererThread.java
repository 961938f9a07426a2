package valrarix._engine30;

/**
 * The one render thread of a service: every engine (the home screen's and the picker's preview)
 * hands it its surface, and it draws the renderer on whichever surface was made current last.
 * It starts paused; onResume lets it draw, at most getRenderFrequencyMax() frames a second.
 * The service's threads only set the state below and wake it; all EGL and GL calls are made here.
 */
public class RendererThread extends Thread {
	private final BaseRenderer renderer;
	private final EGLUtil egl = new EGLUtil();

	// Guarded by this.
	private EGLUtil.EGLSurfaceHolder current = null;	// the surface to draw on
	private EGLUtil.EGLSurfaceHolder bound = null;		// the surface this thread holds an EGL surface on
	private boolean paused = true;
	private boolean finished = false;

	// This thread only.
	private boolean rendererPaused = true;

	public RendererThread(BaseRenderer renderer) {
		super("RendererThread");
		this.renderer = renderer;
	}

	// Ends the thread and waits for it, so the renderer and the context are gone when this returns.
	public void finish() {
		synchronized (this) {
			finished = true;
			notifyAll();
		}
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void onSurfaceCurrent(EGLUtil.EGLSurfaceHolder holder) {
		current = holder;
		notifyAll();
	}

	// The system destroys the surface once its callback returns, so this waits until the thread has let go of it.
	public synchronized void onSurfaceDestroyed(EGLUtil.EGLSurfaceHolder holder) {
		if (current == holder) {
			current = null;
		}
		notifyAll();
		boolean interrupted = false;
		while (bound == holder && isAlive()) {
			try {
				wait();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	public synchronized void onPause() {
		paused = true;
		notifyAll();
	}

	public synchronized void onResume() {
		paused = false;
		notifyAll();
	}

	@Override
	public void run() {
		try {
			while (true) {
				final long frameStartNS = System.nanoTime();
				final EGLUtil.EGLSurfaceHolder target;
				boolean newContext = false;
				boolean newSurface = false;
				synchronized (this) {
					if (!waitForSurface()) {
						break;
					}
					target = current;
					if (bound != target) {
						bound = target;
						newSurface = true;
						newContext = egl.makeCurrent(target);
					}
				}

				boolean resized = target.takeResized() || newSurface;
				// Preference changes reach the renderer on the main thread, synchronized on it
				// (IsolatedRenderer.onSharedPreferenceChanged), so a frame holds the same lock.
				synchronized (renderer) {
					if (rendererPaused) {
						rendererPaused = false;
						renderer.onResume();
					}
					if (newContext) {
						renderer.onContextChanged();
					}
					if (resized) {
						renderer.onSurfaceSizeChanged(target.getWidth(), target.getHeight());
					}
					renderer.onDrawFrame();
				}
				if (!egl.swap(target)) {
					synchronized (this) {
						releaseBound();
						egl.destroy();
					}
				}
				waitForNextFrame(frameStartNS + (long)(1.0e9f / renderer.getRenderFrequencyMax()));
			}
		} catch (InterruptedException e) {
			// ends the thread like finish()
		} finally {
			synchronized (this) {
				releaseBound();
				egl.destroy();
			}
			renderer.onDestroy();
		}
	}

	/**
	 * Waits until there is a sized surface to draw on and drawing isn't paused, letting go of a
	 * surface that is no longer current meanwhile. False once finished.
	 */
	private boolean waitForSurface() throws InterruptedException {
		while (true) {
			if (bound != null && bound != current) {
				releaseBound();
			}
			if (finished) {
				return false;
			}
			if (!paused && current != null && current.getWidth() > 0) {
				return true;
			}
			if (!rendererPaused) {
				rendererPaused = true;
				synchronized (renderer) {
					renderer.onPause();
				}
			}
			wait();
		}
	}

	private void releaseBound() {
		if (bound != null) {
			egl.release(bound);
			bound = null;
			notifyAll();
		}
	}

	// Sleeps out the rest of the frame; a pause, a surface change or finish wakes it at once.
	private synchronized void waitForNextFrame(long untilNS) throws InterruptedException {
		long left;
		while (!paused && !finished && bound == current && (left = untilNS - System.nanoTime()) > 0) {
			wait(left / 1000000, (int)(left % 1000000));
		}
	}
}
