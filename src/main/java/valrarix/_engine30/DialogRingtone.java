/*
 * The constructor builds the dialog from its layout and wires three buttons: preview toggles a
 * MediaPlayer on the raw tone; install copies the tone into ringtone storage, registers it with
 * the media store and makes it the default; done dismisses. The player field doubles as the
 * preview state, where null means silent. stopPreview is the one place that frees the player,
 * whether reached by the button, by completion or by onStop.
 */
package valrarix._engine30;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user hear a tone shipped as a raw resource and install it as the default ringtone.
 */
public class DialogRingtone extends Dialog {
	/**
	 * The tone is saved under this file name; on Q and later the name also goes in DISPLAY_NAME.
	 */
	private String internalFileName;
	private int toneResourceID;
	private int toneDisplayNameID;
	private int toneSetMessageID;
	private MediaPlayer player = null;
	private Button previewButton;

	public DialogRingtone(Context ctx, String internalFileName, int toneResourceID, int toneDisplayNameID, int toneSetMessageID) {
		super(ctx);
		this.internalFileName = internalFileName;
		this.toneResourceID = toneResourceID;
		this.toneDisplayNameID = toneDisplayNameID;
		this.toneSetMessageID = toneSetMessageID;

		setTitle(toneDisplayNameID);
		setContentView(R.layout.ringtone_preview_dialog);

		previewButton = (Button) findViewById(R.id.ringtone_preview_btn);
		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null player means a preview is playing, so the same button stops it.
				if (player == null) startPreview();
				else stopPreview();
			}
		});
		findViewById(R.id.ringtone_install_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				install();
			}
		});
		findViewById(R.id.ringtone_done_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	// The tone must not keep playing once the dialog is gone.
	@Override
	protected void onStop() {
		stopPreview();
		super.onStop();
	}

	private void startPreview() {
		// A fresh player is made for each preview, since stopPreview releases the old one.
		player = MediaPlayer.create(getContext(), toneResourceID);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPreview();
			}
		});
		player.start();
		previewButton.setText(R.string.ringtone_stop);
	}

	private void stopPreview() {
		// Returns at once when nothing plays, so onStop can always call it.
		if (player == null) return;
		player.stop();
		player.release();
		player = null;
		previewButton.setText(R.string.ringtone_preview);
	}

	private void install() {
		Context ctx = getContext();
		ContentResolver resolver = ctx.getContentResolver();
		try {
			// The title comes from the display-name resource and the artist from a string
			// resource; IS_RINGTONE marks the row for ringtone pickers.
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, ctx.getString(toneDisplayNameID));
			values.put(MediaStore.Audio.Media.ARTIST, ctx.getString(R.string.ringtone_default_artist));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			Uri uri;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// Apps may no longer name a path for the media store: it makes the file (typed by
				// the name's extension) and hands it out to be written.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, internalFileName);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				copyTone(resolver.openOutputStream(uri));
			} else {
				// The system's ringtone player reads the file, so it goes to shared storage.
				File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), internalFileName);
				// Makes the ringtones folder when it does not exist yet.
				file.getParentFile().mkdirs();
				copyTone(new FileOutputStream(file));
				// DATA records the path, so the media store row points at the copy just written.
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			}

			// If insert gave a null uri, the uri.equals call below throws, and the catch turns
			// that into the error toast.
			RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE, uri);
			// The system refuses a tone it cannot read without a word, so read the setting back.
			if (!uri.equals(RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE))) {
				throw new IllegalStateException("default ringtone not taken: " + uri);
			}
			Toast.makeText(ctx, toneSetMessageID, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// Any failure in the copy, the insert or the check ends here as a log line and a
			// single error toast.
			SysLog.writeD("ERROR: could not install ringtone " + internalFileName + ": " + e);
			Toast.makeText(ctx, R.string.ringtone_default_set_error_message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the raw resource in 8 KB chunks and then closes both streams; read returns -1 at the
	 * end, which stops the loop.
	 */
	private void copyTone(OutputStream out) throws IOException {
		InputStream in = getContext().getResources().openRawResource(toneResourceID);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
		in.close();
		out.close();
	}
}
