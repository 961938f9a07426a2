package valrarix._engine30;

/**
 * Frame clock. Each updateTime measures the real time since the previous one. sTimeDelta is capped,
 * so a frame after a long pause (hidden wallpaper, debugger) does not throw the scene forward;
 * sTimeDeltaRaw is the uncapped value for frame-rate tracking.
 */
public class GlobalTime {
	// Longest step the scene takes in one frame, in seconds.
	public static final float MAX_TIME_DELTA = 0.1f;

	// Elapsed seconds of the latest updateTime of any clock, for the static waveSin.
	private static float engineTimeElapsed = 0.0f;

	public float sTimeDelta = 0.0f;
	public float sTimeDeltaRaw = 0.0f;
	public float sTimeElapsed = 0.0f;
	public long msTimeElapsed = 0;

	private long nsStart = -1;
	private long nsPrev;

	public void updateTime() {
		long now = System.nanoTime();
		if (nsStart < 0) {
			// The first call starts the clock with a zero step.
			nsStart = now;
			nsPrev = now;
		}
		sTimeDeltaRaw = (now - nsPrev) * 1.0e-9f;
		sTimeDelta = Math.min(sTimeDeltaRaw, MAX_TIME_DELTA);
		nsPrev = now;
		msTimeElapsed = (now - nsStart) / 1000000L;
		sTimeElapsed = msTimeElapsed * 0.001f;
		engineTimeElapsed = sTimeElapsed;
	}

	// min + (max-min) * (0.5 + 0.5*sin(2*pi*frequency*time + phase))
	public static float waveSin(float time, float min, float max, float phase, float frequency) {
		double s = Math.sin(2.0 * Math.PI * frequency * time + phase);
		return min + (max - min) * (float)(0.5 + 0.5 * s);
	}

	// The same wave on the engine clock.
	public static float waveSin(float min, float max, float phase, float frequency) {
		return waveSin(engineTimeElapsed, min, max, phase, frequency);
	}
}
