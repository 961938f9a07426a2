/*
 * Settings screen for the wallpaper. It loads the preference layout into the shared preferences
 * file named in VersionDefinition and wires click listeners to the color entries and to a
 * reset-to-defaults entry. The color listeners only consume the click. The defaults listener
 * writes the stored default strings back for the firefly color and the four light colors.
 */
package valrarix.fireflies;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import valrarix._engine30.AppContext;
import valrarix._engine30.BaseWallpaperSettingsActivity;
import valrarix._engine30.PreferenceSlider;

public class WallpaperSettings extends BaseWallpaperSettingsActivity
{
	PreferenceSlider windSpeedListener;
	PrefColorListener fireflyColorListener;
	PrefColorListener light1ColorListener;
	PrefColorListener light2ColorListener;
	PrefColorListener light3ColorListener;
	PrefColorListener light4ColorListener;
	PrefColorListener skyColorListener;
	PrefDefaultColorsListener defaultColorsListener;
	
	@Override
	protected void onCreate(Bundle icicle) 
	{
		Preference p;
		// Shown each time the screen is created, before the base setup runs.
		Toast.makeText(this,
				"Перевод на русский:\nПример-Переводчик aka translator",
				Toast.LENGTH_LONG).show();
		
		super.onCreate(icicle);
		// Must come before addPreferencesFromResource so the loaded preferences read and write the
		// named file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(VersionDefinition.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.settings);
		
		p = getPreferenceScreen().findPreference("pref_windspeed");
		windSpeedListener = new PreferenceSlider(this); 
		
		// Each key must exist in R.xml.settings; otherwise findPreference gives null and setting
		// the listener throws.
		p = getPreferenceScreen().findPreference("pref_firefly_color");
		fireflyColorListener = new PrefColorListener();
		p.setOnPreferenceClickListener(fireflyColorListener);
		
		p = getPreferenceScreen().findPreference("pref_lightcolor1");
		light1ColorListener = new PrefColorListener();
		p.setOnPreferenceClickListener(light1ColorListener);
		
		p = getPreferenceScreen().findPreference("pref_lightcolor2");
		light2ColorListener = new PrefColorListener();
		p.setOnPreferenceClickListener(light2ColorListener);
		
		p = getPreferenceScreen().findPreference("pref_lightcolor3");
		light3ColorListener = new PrefColorListener();
		p.setOnPreferenceClickListener(light3ColorListener);
		
		p = getPreferenceScreen().findPreference("pref_lightcolor4");
		light4ColorListener = new PrefColorListener();
		p.setOnPreferenceClickListener(light4ColorListener);
				
		p = getPreferenceScreen().findPreference("pref_defaultcolors");
		defaultColorsListener = new PrefDefaultColorsListener();
		p.setOnPreferenceClickListener(defaultColorsListener);
	}	
		
	@Override
	protected SharedPreferences getGlobalPrefs()
	{
		// The file name must match the one given to the preference manager.
		return getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	private class PrefColorListener implements Preference.OnPreferenceClickListener
	{
		/**
		 * Returning true marks the click as handled; nothing else happens.
		 */
		@Override
		public boolean onPreferenceClick(Preference p)
		{
			return true;
		}
	}
	
	private class PrefDefaultColorsListener implements Preference.OnPreferenceClickListener
	{
		@Override
		public boolean onPreferenceClick(Preference p)
		{
			final SharedPreferences prefs;
			SharedPreferences.Editor e;
			
			prefs = p.getSharedPreferences();
			e = prefs.edit();
			
			// Defaults come from resource strings named after each key with a _default suffix. The
			// sky color is not part of this reset.
			e.putString("pref_firefly_color", AppContext.getResourceString("pref_firefly_color_default"));
			e.putString("pref_lightcolor1", AppContext.getResourceString("pref_lightcolor1_default"));
			e.putString("pref_lightcolor2", AppContext.getResourceString("pref_lightcolor2_default"));
			e.putString("pref_lightcolor3", AppContext.getResourceString("pref_lightcolor3_default"));
			e.putString("pref_lightcolor4", AppContext.getResourceString("pref_lightcolor4_default"));
			
			// commit writes synchronously, so the values are stored before the click returns.
			e.commit();
			
			return true;
		}
	}
}
