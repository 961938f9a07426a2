package valrarix._engine30;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Programs by name, built from GLSL sources kept as raw resources.
 */
public class ShaderManager {
	private final HashMap<String, ShaderProgram> programs = new HashMap<String, ShaderProgram>();

	public ShaderProgram createProgram(String name, String vsName, String psName) {
		ShaderProgram program = new ShaderProgram(name, readRaw(vsName), readRaw(psName));
		programs.put(name, program);
		return program;
	}

	public ShaderProgram getProgram(String name) {
		return programs.get(name);
	}

	// Called when the context is lost: its program names died with it, so they are only forgotten.
	public void unload() {
		programs.clear();
	}

	static String readRaw(String name) {
		try {
			return new String(readAll(AppContext.getResources().openRawResource(AppContext.getResourceID(name, "raw"))), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("raw resource " + name, e);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
