package valrarix.stubs;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/**
 * Stands in for the device's GLES 2.0 driver (android.opengl.GLES20). Robolectric's ShadowGLES20
 * hands out shader, program, texture and frame buffer names and reports every compile and link as
 * good; every other call does nothing and answers 0 or null. On top of that this one answers
 * glGetString, gives each uniform and attribute that a program's shader sources declare a location
 * of its own (-1 for any other name, as a driver does), and records the bound frame buffer, the
 * viewport, the draw calls, the programs they used and the last value set to each uniform, so a
 * test or a run can show what was drawn.
 */
@Implements(GLES20.class)
public class RecordingGLES20 extends ShadowGLES20 {
	public static final String RENDERER = "Robolectric GLES20 stand-in";
	private static final Pattern DECLARATION = Pattern.compile("\\b(?:uniform|attribute)\\s+(?:(?:lowp|mediump|highp)\\s+)?\\w+\\s+(\\w+)");

	private static final HashMap<Integer, String> shaderSources = new HashMap<>();
	private static final HashMap<Integer, StringBuilder> programSources = new HashMap<>();
	private static final HashMap<String, Integer> locations = new HashMap<>();		// "program/name"
	private static final HashMap<Integer, String> locationKeys = new HashMap<>();
	private static final HashMap<String, float[]> lastByKey = new HashMap<>();
	private static final HashMap<String, float[]> lastByName = new HashMap<>();
	private static int nextLocation = 1;
	private static int currentProgram = 0;
	private static int draws = 0;
	private static int framebuffer = 0;
	private static final int[] viewport = new int[4];
	private static final Set<Integer> programsUsed = new LinkedHashSet<>();

	/**
	 * Forgets the records (draws, programs used, uniform values), not the GL state: programs linked
	 * before keep their locations, so a run can count per second. Robolectric does not run resetters
	 * of shadows named in robolectric.properties, so tests call this first.
	 */
	public static synchronized void reset() {
		lastByKey.clear();
		lastByName.clear();
		programsUsed.clear();
		draws = 0;
	}

	public static synchronized int drawCount() {
		return draws;
	}

	/** Programs drawn with since the last reset, in first-use order; a copy, as GL runs on another thread. */
	public static synchronized Set<Integer> programsUsed() {
		return new LinkedHashSet<>(programsUsed);
	}

	/** The frame buffer drawn into now, 0 for the surface. */
	public static synchronized int framebuffer() {
		return framebuffer;
	}

	/** x, y, width, height of the last glViewport. */
	public static synchronized int[] viewport() {
		return viewport.clone();
	}

	/** Last value set to the uniform in that program, null if none was. */
	public static synchronized float[] lastUniform(int program, String name) {
		return lastByKey.get(program + "/" + name);
	}

	/** Last value set to a uniform of that name in any program. */
	public static synchronized float[] lastUniform(String name) {
		return lastByName.get(name);
	}

	@Implementation
	protected static String glGetString(int name) {
		switch (name) {
			case GLES20.GL_VENDOR: return "Robolectric";
			case GLES20.GL_RENDERER: return RENDERER;
			case GLES20.GL_VERSION: return "OpenGL ES 2.0 stand-in";
			default: return "";
		}
	}

	@Implementation
	protected static synchronized void glShaderSource(int shader, String source) {
		shaderSources.put(shader, source);
	}

	@Implementation
	protected static synchronized void glAttachShader(int program, int shader) {
		programSources.computeIfAbsent(program, p -> new StringBuilder()).append(shaderSources.get(shader)).append('\n');
	}

	@Implementation
	protected static int glGetUniformLocation(int program, String name) {
		return location(program, name);
	}

	@Implementation
	protected static int glGetAttribLocation(int program, String name) {
		return location(program, name);
	}

	private static synchronized int location(int program, String name) {
		StringBuilder sources = programSources.get(program);
		if (sources == null) return -1;
		Matcher m = DECLARATION.matcher(sources);
		while (m.find()) {
			if (m.group(1).equals(name)) {
				String key = program + "/" + name;
				Integer loc = locations.get(key);
				if (loc == null) {
					loc = nextLocation++;
					locations.put(key, loc);
					locationKeys.put(loc, key);
				}
				return loc;
			}
		}
		return -1;
	}

	@Implementation
	protected static synchronized void glBindFramebuffer(int target, int id) {
		framebuffer = id;
	}

	@Implementation
	protected static synchronized void glViewport(int x, int y, int width, int height) {
		viewport[0] = x;
		viewport[1] = y;
		viewport[2] = width;
		viewport[3] = height;
	}

	@Implementation
	protected static synchronized void glUseProgram(int program) {
		currentProgram = program;
	}

	@Implementation
	protected static void glDrawArrays(int mode, int first, int count) {
		draw();
	}

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, int offset) {
		draw();
	}

	@Implementation
	protected static void glDrawElements(int mode, int count, int type, Buffer indices) {
		draw();
	}

	private static synchronized void draw() {
		draws++;
		programsUsed.add(currentProgram);
	}

	@Implementation
	protected static void glUniform1i(int location, int x) {
		record(location, x);
	}

	@Implementation
	protected static void glUniform1f(int location, float x) {
		record(location, x);
	}

	@Implementation
	protected static void glUniform3f(int location, float x, float y, float z) {
		record(location, x, y, z);
	}

	@Implementation
	protected static void glUniform4f(int location, float x, float y, float z, float w) {
		record(location, x, y, z, w);
	}

	@Implementation
	protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
		float[] m = new float[16 * count];
		System.arraycopy(value, offset, m, 0, m.length);
		record(location, m);
	}

	private static synchronized void record(int location, float... value) {
		String key = locationKeys.get(location);
		if (key == null) return;		// -1 or a name no program declares: GL ignores it too
		lastByKey.put(key, value);
		lastByName.put(key.substring(key.indexOf('/') + 1), value);
	}
}
