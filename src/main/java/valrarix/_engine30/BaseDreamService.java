package valrarix._engine30;

import android.service.dreams.DreamService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Daydream showing a renderer on a full-screen SurfaceView, drawn by a RendererThread as the
 * wallpaper is. The view's surface callbacks hand the surface to the thread; dreaming starts and
 * stops its drawing.
 */
public abstract class BaseDreamService extends DreamService implements SurfaceHolder.Callback {
	protected BaseRenderer renderer;
	private RendererThread rendererThread;
	private final EGLUtil.EGLSurfaceHolder eglSurfaceHolder = new EGLUtil.EGLSurfaceHolder();

	protected abstract BaseRenderer createRenderer();

	@Override
	public void onCreate() {
		// createRenderer reads resources through AppContext, so it is set before anything else.
		AppContext.setContext(this);
		super.onCreate();

		renderer = createRenderer();
		rendererThread = new RendererThread(renderer);
		rendererThread.start();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setInteractive(false);
		setFullscreen(true);

		SurfaceView view = new SurfaceView(this);
		view.getHolder().addCallback(this);
		setContentView(view);
	}

	@Override
	public void onDreamingStarted() {
		super.onDreamingStarted();
		rendererThread.onResume();
	}

	@Override
	public void onDreamingStopped() {
		rendererThread.onPause();
		super.onDreamingStopped();
	}

	@Override
	public void onDestroy() {
		rendererThread.finish();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		eglSurfaceHolder.setSurface(holder);
		rendererThread.onSurfaceCurrent(eglSurfaceHolder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		eglSurfaceHolder.onSurfaceResized(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		rendererThread.onSurfaceDestroyed(eglSurfaceHolder);
	}
}
