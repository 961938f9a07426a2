package valrarix._engine30;

import android.opengl.GLES20;

/**
 * The engine's one door to GL. Extending GLES20 gives the constants and the calls by the same
 * name, so callers write GL20.gl.glClear(GL20.GL_COLOR_BUFFER_BIT) as they would on any GL binding.
 */
public class GL20 extends GLES20 {
	public static final GL20 gl = new GL20();

	// Logs what the new context offers; a bug report then says which GPU and driver it came from.
	public void enumerate() {
		SysLog.writeD("GL vendor: " + glGetString(GL_VENDOR));
		SysLog.writeD("GL renderer: " + glGetString(GL_RENDERER));
		SysLog.writeD("GL version: " + glGetString(GL_VERSION));
		SysLog.writeD("GL extensions: " + glGetString(GL_EXTENSIONS));
	}
}
