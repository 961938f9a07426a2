package valrarix._engine30;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Launcher screen: tells how to set the wallpaper and takes the user to the picker or the
 * settings. Subclasses set the fields before calling onCreate.
 */
public class HowToActivity extends Activity {
	protected String FULL_VERSION_PACKAGE = null;
	protected boolean IS_FREE_VERSION = false;
	// String resource id of the name the text shows.
	protected int APP_NAME = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howto);

		TextView description = (TextView) findViewById(R.id.howto_description);
		description.setText(getString(IS_FREE_VERSION ? R.string.howto_text1 : R.string.howto_text1_paid, getString(APP_NAME)));

		findViewById(R.id.button_takeme).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWallpaperPicker();
			}
		});
		findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app's settings activity lives in its own package under a fixed name.
				Intent i = new Intent();
				i.setClassName(getPackageName(), getPackageName() + ".WallpaperSettings");
				startActivity(i);
			}
		});
		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Opens the picker on this app's wallpaper; systems without that screen get the plain chooser.
	private void showWallpaperPicker() {
		Intent i = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(getPackageName(), getPackageName() + ".WallpaperService"));
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		}
	}
}
