package valrarix._engine30;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user hear a tone shipped as a raw resource and install it as the default ringtone.
 */
public class DialogRingtone extends Dialog {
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
		if (player == null) return;
		player.stop();
		player.release();
		player = null;
		previewButton.setText(R.string.ringtone_preview);
	}

	private void install() {
		Context ctx = getContext();
		try {
			// The ringtone player of the system reads the file, so it goes to shared storage, not
			// to the app's private files.
			File file = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), internalFileName);
			InputStream in = ctx.getResources().openRawResource(toneResourceID);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
			out.close();
			in.close();

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, ctx.getString(toneDisplayNameID));
			values.put(MediaStore.Audio.Media.ARTIST, ctx.getString(R.string.ringtone_default_artist));
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			Uri uri = ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

			RingtoneManager.setActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE, uri);
			// The system refuses a tone it cannot read without a word, so read the setting back.
			if (!uri.equals(RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE))) {
				throw new IllegalStateException("default ringtone not taken: " + uri);
			}
			Toast.makeText(ctx, toneSetMessageID, Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			SysLog.writeD("ERROR: could not install ringtone " + internalFileName + ": " + e);
			Toast.makeText(ctx, R.string.ringtone_default_set_error_message, Toast.LENGTH_LONG).show();
		}
	}
}
