package valrarix._engine30;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * Textures by name, loaded on first use from, in turn: the drawable of that name, the raw
 * resource name + "_ktx" (a KTX 1.1 file), or the app file of that name that the image preference
 * wrote.
 */
public class TextureManager {
	private static final byte[] KTX_IDENTIFIER = { (byte)0xAB, 'K', 'T', 'X', ' ', '1', '1', (byte)0xBB, '\r', '\n', 0x1A, '\n' };
	private static final int KTX_ENDIAN_SAME = 0x04030201;

	private final HashMap<String, Integer> textures = new HashMap<String, Integer>();

	// Binds on the active unit; a name that has no image binds 0.
	public int bindTextureID(String name) {
		Integer id = textures.get(name);
		int tex = (id != null) ? id : loadTextureFromPath(name, false);
		GL20.gl.glBindTexture(GL20.GL_TEXTURE_2D, tex);
		return tex;
	}

	/**
	 * Returns the GL name, 0 when no source holds the name. A miss is remembered too, so a missing
	 * image is logged once rather than every frame.
	 */
	public int loadTextureFromPath(String name, boolean mipmap) {
		int[] ids = new int[1];
		GL20.gl.glGenTextures(1, ids, 0);
		GL20.gl.glBindTexture(GL20.GL_TEXTURE_2D, ids[0]);

		Resources res = AppContext.getResources();
		int drawable = AppContext.getResourceID(name, "drawable");
		int ktx = AppContext.getResourceID(name + "_ktx", "raw");
		int levels = 1;
		boolean loaded = true;
		try {
			if (drawable != 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Drawables are texels: the density scaling meant for views would blur them.
				opts.inScaled = false;
				upload(BitmapFactory.decodeResource(res, drawable, opts));
			} else if (ktx != 0) {
				levels = loadKTX(ShaderManager.readAll(res.openRawResource(ktx)));
				loaded = (levels > 0);
			} else {
				upload(BitmapFactory.decodeStream(AppContext.getContext().openFileInput(name)));
			}
		} catch (FileNotFoundException e) {
			loaded = false;
		} catch (IOException e) {
			SysLog.writeD("ERROR: texture " + name + ": " + e);
			loaded = false;
		}
		if (!loaded) {
			SysLog.writeD("ERROR: no texture " + name);
			GL20.gl.glDeleteTextures(1, ids, 0);
			textures.put(name, 0);
			return 0;
		}

		if (mipmap && levels == 1) {
			GL20.gl.glGenerateMipmap(GL20.GL_TEXTURE_2D);
		}
		boolean mipmapped = mipmap || levels > 1;
		GL20.gl.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MIN_FILTER, mipmapped ? GL20.GL_LINEAR_MIPMAP_LINEAR : GL20.GL_LINEAR);
		GL20.gl.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
		// Clamped: GLES 2 cannot repeat a texture whose sides are not powers of two.
		GL20.gl.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
		GL20.gl.glTexParameteri(GL20.GL_TEXTURE_2D, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);
		textures.put(name, ids[0]);
		return ids[0];
	}

	private static void upload(Bitmap bitmap) throws IOException {
		if (bitmap == null) throw new IOException("not an image");
		GLUtils.texImage2D(GL20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	/**
	 * Uploads every mip level of a KTX 1.1 file to the bound texture and returns how many there
	 * were, 0 when the data is no KTX file. A glType of 0 marks compressed data (ETC1 and the like).
	 */
	static int loadKTX(byte[] data) {
		ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
		for (byte id : KTX_IDENTIFIER) {
			if (b.get() != id) return 0;
		}
		if (b.getInt(12) != KTX_ENDIAN_SAME) {
			b.order(ByteOrder.BIG_ENDIAN);
		}
		b.position(16);
		int glType = b.getInt();
		b.getInt();									// glTypeSize
		int glFormat = b.getInt();
		int glInternalFormat = b.getInt();
		int glBaseInternalFormat = b.getInt();
		int width = b.getInt();
		int height = b.getInt();
		b.position(b.position() + 12);				// depth, array elements, faces: 2D only
		int levels = Math.max(1, b.getInt());
		int keyValueBytes = b.getInt();
		b.position(b.position() + keyValueBytes);

		for (int level = 0; level < levels; level++) {
			int size = b.getInt();
			ByteBuffer pixels = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
			pixels.put(data, b.position(), size).position(0);
			int w = Math.max(1, width >> level);
			int h = Math.max(1, height >> level);
			if (glType == 0) {
				GL20.gl.glCompressedTexImage2D(GL20.GL_TEXTURE_2D, level, glInternalFormat, w, h, 0, size, pixels);
			} else {
				// GLES 2 wants the unsized format where KTX gives a sized internal one.
				GL20.gl.glTexImage2D(GL20.GL_TEXTURE_2D, level, glBaseInternalFormat, w, h, 0, glFormat, glType, pixels);
			}
			b.position(b.position() + ((size + 3) & ~3));
		}
		return levels;
	}

	// Called when the context is lost: its texture names died with it, so they are only forgotten.
	public void unload() {
		textures.clear();
	}

	/*===========================
    Image preference: the picked image becomes an app file that bindTextureID finds by name
    ===========================*/

	public static void copyImageToCache(Context ctx, String path, String file) throws IOException {
		writeImage(ctx, BitmapFactory.decodeFile(path), file);
	}

	public static void copyImageUriToCache(Context ctx, Uri uri, String file) throws IOException {
		copyStream(ctx, uri, file);
	}

	// Gallery content has no file path; only the resolver's stream reaches it.
	public static void copyImageContentToCache(Context ctx, Uri uri, String file) throws IOException {
		copyStream(ctx, uri, file);
	}

	private static void copyStream(Context ctx, Uri uri, String file) throws IOException {
		InputStream in = ctx.getContentResolver().openInputStream(uri);
		try {
			writeImage(ctx, BitmapFactory.decodeStream(in), file);
		} finally {
			in.close();
		}
	}

	// A failure is thrown, so the caller keeps the old image and its name.
	private static void writeImage(Context ctx, Bitmap bitmap, String file) throws IOException {
		if (bitmap == null) {
			throw new IOException("the picked image cannot be read");
		}
		OutputStream out = ctx.openFileOutput(file, Context.MODE_PRIVATE);
		try {
			// PNG keeps the image's alpha and loses nothing.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		bitmap.recycle();
	}
}
