/*
 * Exercises the ringtone dialog inside a Robolectric activity. Its preview button toggles playback
 * and its own label. Install writes the raw tone as the device's default ringtone and reports
 * through a toast, and done dismisses the dialog. A file name without an extension makes install
 * fail with the error toast and sets no ringtone.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Button;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogRingtoneTest {
	// Any shipped raw resource serves as the tone.
	private static final int TONE = valrarix.fireflies.R.raw.simple_vs;
	private Activity activity;

	@Before
	public void setUp() {
		// Gives every media source a 1000 ms length and no preparation delay, which the shadow
		// media player needs before it will prepare and play the preview.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private DialogRingtone show(String fileName) {
		// The last resource is the toast text shown after a successful install, which the first
		// test expects to see.
		DialogRingtone d = new DialogRingtone(activity, fileName, TONE, R.string.ringtone_default_artist, R.string.ringtone_done);
		d.show();
		return d;
	}

	@Test
	public void previewsInstallsAsDefaultRingtoneAndCloses() throws Exception {
		DialogRingtone d = show("fireflies.ogg");
		Button preview = d.findViewById(R.id.ringtone_preview_btn);
		preview.performClick();
		assertEquals(activity.getString(R.string.ringtone_stop), preview.getText().toString());
		preview.performClick();
		assertEquals(activity.getString(R.string.ringtone_preview), preview.getText().toString());

		d.findViewById(R.id.ringtone_install_btn).performClick();
		assertEquals(activity.getString(R.string.ringtone_done), ShadowToast.getTextOfLatestToast());
		// The installed ringtone must hold exactly the bytes of the raw resource. Both sides are
		// read fully and compared as strings built from the same bytes.
		Uri tone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
		byte[] expected;
		try (InputStream in = activity.getResources().openRawResource(TONE)) {
			expected = in.readAllBytes();
		}
		try (InputStream in = activity.getContentResolver().openInputStream(tone)) {
			assertEquals(new String(expected), new String(in.readAllBytes()));
		}

		d.findViewById(R.id.ringtone_done_btn).performClick();
		assertFalse(d.isShowing());
	}

	// The media store cannot type a file without an extension, and refuses it.
	@Test
	public void refusedInstallShowsTheErrorMessage() {
		show("fireflies").findViewById(R.id.ringtone_install_btn).performClick();
		assertEquals(activity.getString(R.string.ringtone_default_set_error_message), ShadowToast.getTextOfLatestToast());
		// A refused install leaves no default ringtone set at all.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
	}
}
