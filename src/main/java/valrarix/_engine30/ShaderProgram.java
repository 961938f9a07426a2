package valrarix._engine30;

/**
 * A linked GLSL program. Callers name uniforms by slot number; SLOT_NAMES is the one table that
 * ties each slot to the uniform name the shaders declare.
 */
public class ShaderProgram {
	private static final String[] SLOT_NAMES = new String[44];
	static {
		SLOT_NAMES[15] = "u_texDiffuse";
		SLOT_NAMES[20] = "u_texAmbient";			// tree silhouette over the sky
		SLOT_NAMES[21] = "u_texBlend";
		SLOT_NAMES[23] = "u_matModel";
		SLOT_NAMES[24] = "u_matCamera";
		SLOT_NAMES[25] = "u_matModelView";
		SLOT_NAMES[26] = "u_matProjection";
		SLOT_NAMES[27] = "u_matModelViewProj";
		SLOT_NAMES[28] = "u_matModelInverse";
		SLOT_NAMES[29] = "u_matModelViewInverse";
		SLOT_NAMES[31] = "u_alphaRef";				// blend amount
		SLOT_NAMES[32] = "u_texOffset";
		SLOT_NAMES[33] = "u_layerPos";
		SLOT_NAMES[39] = "u_windOffset";
		SLOT_NAMES[42] = "u_colorA";
		SLOT_NAMES[43] = "u_colorB";
	}

	// Vertex attributes every mesh feeds; a program that does not read one gets -1.
	public static final String ATTR_POSITION = "a_position";
	public static final String ATTR_TEXCOORD = "a_texCoord";

	private final int id;
	private final int[] locations = new int[SLOT_NAMES.length];
	final int attrPosition;
	final int attrTexCoord;

	public ShaderProgram(String name, String vsSource, String psSource) {
		id = GL20.gl.glCreateProgram();
		GL20.gl.glAttachShader(id, compile(name, GL20.GL_VERTEX_SHADER, vsSource));
		GL20.gl.glAttachShader(id, compile(name, GL20.GL_FRAGMENT_SHADER, psSource));
		GL20.gl.glLinkProgram(id);
		int[] status = new int[1];
		GL20.gl.glGetProgramiv(id, GL20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			SysLog.writeD("ERROR: program " + name + " does not link: " + GL20.gl.glGetProgramInfoLog(id));
		}

		// Locations are asked once: the per-frame calls then cost no string lookups.
		for (int slot = 0; slot < SLOT_NAMES.length; slot++) {
			locations[slot] = (SLOT_NAMES[slot] == null) ? -1 : GL20.gl.glGetUniformLocation(id, SLOT_NAMES[slot]);
		}
		attrPosition = GL20.gl.glGetAttribLocation(id, ATTR_POSITION);
		attrTexCoord = GL20.gl.glGetAttribLocation(id, ATTR_TEXCOORD);
	}

	private static int compile(String name, int type, String source) {
		int shader = GL20.gl.glCreateShader(type);
		GL20.gl.glShaderSource(shader, source);
		GL20.gl.glCompileShader(shader);
		int[] status = new int[1];
		GL20.gl.glGetShaderiv(shader, GL20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			SysLog.writeD("ERROR: a shader of " + name + " does not compile: " + GL20.gl.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	public int getID() {
		return id;
	}

	// The next program may read fewer attributes; arrays left enabled would read past its buffers.
	public void unbind() {
		if (attrPosition != -1) GL20.gl.glDisableVertexAttribArray(attrPosition);
		if (attrTexCoord != -1) GL20.gl.glDisableVertexAttribArray(attrTexCoord);
	}

	// True when the program declares the slot's uniform.
	public boolean hasArgument(int slot) {
		return locations[slot] != -1;
	}

	public void setUniform(int slot, Matrix4 mat) {
		GL20.gl.glUniformMatrix4fv(locations[slot], 1, false, mat.m, 0);
	}

	public void setUniform(int slot, Vector4 v) {
		GL20.gl.glUniform4f(locations[slot], v.x, v.y, v.z, v.a);
	}

	public void setUniform(int slot, float f) {
		GL20.gl.glUniform1f(locations[slot], f);
	}

	public void setUniform(int slot, float x, float y, float z) {
		GL20.gl.glUniform3f(locations[slot], x, y, z);
	}

	// The unit is made active first so the caller's next texture bind lands on it.
	public void setSample(int slot, int unit) {
		GL20.gl.glActiveTexture(GL20.GL_TEXTURE0 + unit);
		GL20.gl.glUniform1i(locations[slot], unit);
	}
}
