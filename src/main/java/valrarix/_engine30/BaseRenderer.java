package valrarix._engine30;

import android.content.Context;

/**
 * A scene the render thread draws. The thread calls onContextChanged on each new GL context,
 * onSurfaceSizeChanged when the surface is new or resized, then onDrawFrame each frame. Input
 * (touch, offsets, sensors, battery) arrives on the service's main thread; the hooks below do
 * nothing until a renderer overrides them.
 */
public abstract class BaseRenderer implements BatteryCheckTask.BatteryCheckListener {
	protected final Context context;
	protected final RenderManager rm = new RenderManager(this);
	protected boolean isPreview = false;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;

	public BaseRenderer(Context context) {
		this.context = context;
	}

	public void onContextChanged() {
		rm.onContextChanged();
	}

	// Called by the render thread before a frame, with the surface current.
	void onSurfaceSizeChanged(int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		GL20.gl.glViewport(0, 0, width, height);
		onSizeChanged();
	}

	protected void onSizeChanged() { }

	public abstract void onDrawFrame();

	public void onPause() { }

	public void onResume() { }

	public void onDestroy() { }

	public float getRenderFrequencyMax() {
		return 30.0f;
	}

	public int surfaceWidth() {
		return surfaceWidth;
	}

	public int surfaceHeight() {
		return surfaceHeight;
	}

	public float surfaceAspectRatio() {
		return surfaceWidth / (float)surfaceHeight;
	}

	public void setPreview(boolean preview) {
		isPreview = preview;
	}

	public void onTouch(float x, float y, int touchType) { }

	public void onMultiTouch(float x, float y, int action, int pointerId) { }

	// Launcher offsets (or emulated ones), 0..1 across the home screens.
	public void onOffsetsChanged(float xOffset, float yOffset) { }

	public void onOffsetsDeltaChanged(float xOffsetDelta, float yOffsetDelta) { }

	public void onAccelerometerChanged(Vector3 gravity, Vector3 impulse) { }

	public void onOrientationChanged(float degrees) { }

	@Override
	public void onBatteryLevelChanged(float level) { }
}
