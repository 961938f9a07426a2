package valrarix._engine30;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Logging and device helpers.
 */
public final class Utility {
	// Used when the device knows no position: New York.
	public static final double DEFAULT_LATITUDE = 40.71;
	public static final double DEFAULT_LONGITUDE = -74.01;

	private static String fpsName = null;
	private static int fpsFrames = 0;
	private static float fpsSeconds = 0.0f;

	private Utility() { }

	public static void logD(String msg) {
		SysLog.writeD(msg);
	}

	// Counts frames and logs the rate once a second of raw frame time has passed.
	public static void fpsTrack(String name, float rawDeltaS) {
		if (!name.equals(fpsName)) {
			fpsName = name;
			fpsFrames = 0;
			fpsSeconds = 0.0f;
		}
		fpsFrames++;
		fpsSeconds += rawDeltaS;
		if (fpsSeconds >= 1.0f) {
			logD(String.format("%s: %.1f fps", name, fpsFrames / fpsSeconds));
			fpsFrames = 0;
			fpsSeconds = 0.0f;
		}
	}

	/**
	 * {latitude, longitude} of the newest last known location of any provider, else the default.
	 * Needs ACCESS_COARSE_LOCATION; without it the providers answer nothing.
	 */
	public static double[] getLastGPS(Context context) {
		Location newest = null;
		try {
			LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(false)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (newest == null || l.getTime() > newest.getTime())) {
					newest = l;
				}
			}
		} catch (RuntimeException e) {
			logD("getLastGPS: " + e);
		}
		if (newest == null) {
			return new double[] { DEFAULT_LATITUDE, DEFAULT_LONGITUDE };
		}
		return new double[] { newest.getLatitude(), newest.getLongitude() };
	}
}
