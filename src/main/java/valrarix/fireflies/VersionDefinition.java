/*
 * Build-wide constants: the free-version flag, package names, the shared preferences file name and
 * the log tag.
 */
package valrarix.fireflies;

public class VersionDefinition 
{
	static final boolean IS_FREE_VERSION = false;
	static final String FULL_VERSION_PACKAGE = "valrarix.fireflies";
	final static String PACKAGE_NAME = "valrarix.fireflies";
	final static String SHARED_PREFS_NAME = "WallpaperPrefs";
	static final String TAG = "fireflies";
}
