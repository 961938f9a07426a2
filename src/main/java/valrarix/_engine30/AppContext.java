package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;

/**
 * App-wide context. Services and activities set it first thing in onCreate, so engine classes
 * that have no context of their own (loaders, preferences) can reach resources by name.
 */
public final class AppContext {
	private static Context context = null;

	private AppContext() { }

	public static void setContext(Context aContext) {
		// The application context outlives the service or activity that sets it.
		Context app = aContext.getApplicationContext();
		context = (app != null) ? app : aContext;
	}

	public static Context getContext() {
		return context;
	}

	public static Resources getResources() {
		return context.getResources();
	}

	// Resource id by name and type ("string", "raw", "drawable", "id"...), 0 when there is none.
	public static int getResourceID(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	// String resource by name; null when the name is unknown.
	public static String getResourceString(String name) {
		int id = getResourceID(name, "string");
		if (id == 0) {
			SysLog.writeD("ERROR: no string resource " + name);
			return null;
		}
		return context.getResources().getString(id);
	}
}
