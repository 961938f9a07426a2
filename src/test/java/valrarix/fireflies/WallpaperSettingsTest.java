/*
 * Drives the settings screen under Robolectric, opening preferences as the list would and checking
 * what lands in the shared preferences named by VersionDefinition. One test picks list entries,
 * moves the wind slider, types a firefly colour and then restores the default colours. The other
 * adds an image preference by hand, answers its chooser with a PNG the content resolver serves,
 * and waits for the background copy to store a file name.
 */
package valrarix.fireflies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import valrarix._engine30.BaseWallpaperSettingsActivity;

/**
 * The android.preference classes the screen is built on are deprecated, so the warning is silenced
 * for the whole class.
 */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	private ActivityController<WallpaperSettings> controller;
	private WallpaperSettings settings;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(WallpaperSettings.class).setup();
		settings = controller.get();
		prefs = settings.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, 0);
	}

	private static void idle() {
		// Runs everything queued on the main thread so far, such as showing the dialog a click
		// asked for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Clicks the preference as the list would and returns the dialog it opens.
	private AlertDialog open(String key) {
		Preference p = settings.findPreference(key);
		p.performClick(settings.getPreferenceScreen());
		idle();
		return p instanceof DialogPreference ? (AlertDialog) ((DialogPreference) p).getDialog() : null;
	}

	@Test
	public void changesLandInWallpaperPrefsAndDefaultColoursComeBack() {
		// Position 2 is the third list entry; the checks below show that it stores "2" for
		// fireflies, and that tree entry 3 stores "none".
		open("pref_fireflies").getListView().performItemClick(null, 2, 2);
		open("pref_trees").getListView().performItemClick(null, 3, 3);
		AlertDialog wind = open("pref_windspeed");
		// The slider opens on the default, which the screen stored when it opened.
		assertEquals("5", ((TextView) wind.findViewById(R.id.SliderLabelCenter)).getText().toString());
		((SeekBar) wind.findViewById(R.id.SliderBar)).setProgress(8);
		wind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog colour = open("pref_firefly_color");
		((EditTextPreference) settings.findPreference("pref_firefly_color")).getEditText().setText("0 1 0 1");
		colour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("2", prefs.getString("pref_fireflies", null));
		assertEquals("none", prefs.getString("pref_trees", null));
		assertEquals("8", prefs.getString("pref_windspeed", null));
		assertEquals("0 1 0 1", prefs.getString("pref_firefly_color", null));

		// A non-default light colour is written first so that the reset has a second key to put
		// back besides the firefly colour.
		prefs.edit().putString("pref_lightcolor4", "0 0 0 1").commit();
		// Clicking this entry resets the colour keys at once, with no confirm button pressed, as
		// the checks right after show.
		open("pref_defaultcolors");
		assertEquals(settings.getString(R.string.pref_firefly_color_default), prefs.getString("pref_firefly_color", null));
		assertEquals(settings.getString(R.string.pref_lightcolor4_default), prefs.getString("pref_lightcolor4", null));
	}

	private static Preference addImagePreference(WallpaperSettings settings) {
		Preference image = new Preference(settings);
		image.setKey("pref_image");
		settings.getPreferenceScreen().addPreference(image);
		// The listener takes the image request code, so the chooser's result is handled by the
		// activity as an image pick.
		image.setOnPreferenceClickListener(settings.new PrefButtonImageCustomListener(BaseWallpaperSettingsActivity.REQUESTCODE_PREF_IMAGE, 0));
		return image;
	}

	// The copy runs on its own thread; it stores the name, then removes the previous pick's file.
	private void waitForStored(String expected) throws InterruptedException {
		// The other file name holds the previous pick. The copy counts as done only once the
		// expected name is stored and that older file is gone.
		File previous = settings.getFileStreamPath(expected.equals("pref_image") ? "pref_image_cstalt" : "pref_image");
		// Polls for at most about 5 s (500 waits of 10 ms), idling each time so anything the copy
		// posts to the main thread gets to run.
		for (int i = 0; i < 500 && !(expected.equals(prefs.getString("pref_image", "")) && !previous.exists()); i++) {
			Thread.sleep(10);
			idle();
		}
		assertEquals(expected, prefs.getString("pref_image", ""));
		assertFalse(previous.exists());
	}

	// Each pick goes to the other of two file names, so the stored value changes and readers reload.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickedImageIsCopiedToAnAppFileWhoseNameIsStored() throws Exception {
		Preference image = addImagePreference(settings);
		// A 4x4 red PNG gives the copy real image data, which native graphics mode can decode
		// again to check a pixel of the stored file.
		Bitmap picked = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		picked.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picked.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://pictures/picked");

		for (String expected : new String[] { "pref_image_cstalt", "pref_image" }) {
			// A fresh stream is registered for each pick, because a stream that has already been
			// read would be at its end.
			shadowOf(settings.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
			image.performClick(settings.getPreferenceScreen());
			Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
			waitForStored(expected);
			Bitmap copy = BitmapFactory.decodeStream(settings.openFileInput(expected));
			assertEquals(Color.RED, copy.getPixel(0, 0));
		}

		// The screen is recreated (turned) while the picker is open: the new one stores the pick.
		image.performClick(settings.getPreferenceScreen());
		Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
		Bundle state = new Bundle();
		// Saving state and then destroying the activity mimics a rotation: the old screen goes
		// away while the chooser still waits for its result.
		controller.saveInstanceState(state).pause().stop().destroy();
		controller = Robolectric.buildActivity(WallpaperSettings.class).create(state);
		// The hand-added preference is lost with the old activity, so it is added again before the
		// result arrives.
		addImagePreference(controller.get());
		controller.start().restoreInstanceState(state).postCreate(state).resume();
		shadowOf(settings.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
		// The last pick stored pref_image, so the new activity's copy goes to the other name.
		waitForStored("pref_image_cstalt");
	}
}
