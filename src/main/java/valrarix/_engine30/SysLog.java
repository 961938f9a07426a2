package valrarix._engine30;

import android.util.Log;

/**
 * Engine log, one tag for everything the engine writes.
 */
public final class SysLog {
	public static final String TAG = "engine30";

	private SysLog() { }

	public static void writeV(String msg) {
		Log.v(TAG, msg);
	}

	public static void writeD(String msg) {
		Log.d(TAG, msg);
	}
}
