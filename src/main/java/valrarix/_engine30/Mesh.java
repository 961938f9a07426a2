package valrarix._engine30;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Triangles with texture coordinates, in one or more frames, plus named points (tags).
 *
 * Mesh file: plain text, one statement a line, words split by spaces; '#' starts a comment.
 * <pre>
 *   v x y z s t         a vertex of the current frame: position, then texture coordinate
 *   tri a b c           a triangle of zero-based vertex numbers, shared by every frame
 *   tag name x y z      a named point
 *   frame               starts the next frame, which lists the same vertices in the same order
 * </pre>
 * The first frame needs no "frame" line. Images load top row first, so t = 0 is an image's top.
 */
public class Mesh {
	public static class Tag {
		private final Vector3 position;

		Tag(float x, float y, float z) {
			position = new Vector3(x, y, z);
		}

		public Vector3 getPosition() {
			return position;
		}
	}

	private static final int FLOATS_PER_VERTEX = 5;
	private static final int STRIDE = FLOATS_PER_VERTEX * 4;

	private final float[][] frames;
	private final int indexCount;
	private final HashMap<String, Tag> tags = new HashMap<String, Tag>();

	private final int[] frameBuffers;
	private final int indexBuffer;
	// A blend of two frames is made on the CPU and streamed here, so any program can draw it.
	private int blendBuffer = 0;
	private FloatBuffer blendData = null;

	public Mesh(String text) {
		ArrayList<float[]> frameList = new ArrayList<float[]>();
		ArrayList<Float> vertices = new ArrayList<Float>();
		ArrayList<Short> indices = new ArrayList<Short>();
		for (String line : text.split("\n")) {
			int comment = line.indexOf('#');
			String[] w = ((comment >= 0) ? line.substring(0, comment) : line).trim().split("\\s+");
			if (w[0].equals("v")) {
				for (int i = 1; i <= FLOATS_PER_VERTEX; i++) {
					vertices.add(Float.parseFloat(w[i]));
				}
			} else if (w[0].equals("tri")) {
				for (int i = 1; i <= 3; i++) {
					indices.add(Short.parseShort(w[i]));
				}
			} else if (w[0].equals("tag")) {
				tags.put(w[1], new Tag(Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])));
			} else if (w[0].equals("frame")) {
				frameList.add(toArray(vertices));
				vertices.clear();
			}
		}
		frameList.add(toArray(vertices));
		frames = frameList.toArray(new float[frameList.size()][]);
		indexCount = indices.size();

		frameBuffers = new int[frames.length];
		GL20.gl.glGenBuffers(frames.length, frameBuffers, 0);
		for (int f = 0; f < frames.length; f++) {
			GL20.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, frameBuffers[f]);
			GL20.gl.glBufferData(GL20.GL_ARRAY_BUFFER, frames[f].length * 4, floatBuffer(frames[f]), GL20.GL_STATIC_DRAW);
		}
		ShortBuffer ib = ByteBuffer.allocateDirect(indexCount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (Short s : indices) {
			ib.put(s);
		}
		ib.position(0);
		int[] ids = new int[1];
		GL20.gl.glGenBuffers(1, ids, 0);
		indexBuffer = ids[0];
		GL20.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		GL20.gl.glBufferData(GL20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2, ib, GL20.GL_STATIC_DRAW);
	}

	private static float[] toArray(ArrayList<Float> list) {
		float[] a = new float[list.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = list.get(i);
		}
		return a;
	}

	private static FloatBuffer floatBuffer(float[] data) {
		FloatBuffer fb = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(data).position(0);
		return fb;
	}

	public int getFrameCount() {
		return frames.length;
	}

	public Tag getTag(String name) {
		return tags.get(name);
	}

	public void render(ShaderProgram program) {
		renderFrame(program, 0);
	}

	public void renderFrame(ShaderProgram program, int frame) {
		draw(program, frameBuffers[frame]);
	}

	public void renderFrameBlend(ShaderProgram program, int frameA, int frameB, float amount) {
		float[] a = frames[frameA];
		float[] b = frames[frameB];
		if (blendData == null) {
			blendData = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			int[] ids = new int[1];
			GL20.gl.glGenBuffers(1, ids, 0);
			blendBuffer = ids[0];
		}
		for (int i = 0; i < a.length; i++) {
			blendData.put(i, a[i] + (b[i] - a[i]) * amount);
		}
		blendData.position(0);
		GL20.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, blendBuffer);
		GL20.gl.glBufferData(GL20.GL_ARRAY_BUFFER, a.length * 4, blendData, GL20.GL_STREAM_DRAW);
		draw(program, blendBuffer);
	}

	public void renderSkinned(ShaderProgram program, AnimPlayer player) {
		renderFrameBlend(program, player.getFrame(), player.getNextFrame(), player.getBlend());
	}

	private void draw(ShaderProgram program, int vertexBuffer) {
		GL20.gl.glBindBuffer(GL20.GL_ARRAY_BUFFER, vertexBuffer);
		if (program.attrPosition != -1) {
			GL20.gl.glEnableVertexAttribArray(program.attrPosition);
			GL20.gl.glVertexAttribPointer(program.attrPosition, 3, GL20.GL_FLOAT, false, STRIDE, 0);
		}
		if (program.attrTexCoord != -1) {
			GL20.gl.glEnableVertexAttribArray(program.attrTexCoord);
			GL20.gl.glVertexAttribPointer(program.attrTexCoord, 2, GL20.GL_FLOAT, false, STRIDE, 3 * 4);
		}
		GL20.gl.glBindBuffer(GL20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		GL20.gl.glDrawElements(GL20.GL_TRIANGLES, indexCount, GL20.GL_UNSIGNED_SHORT, 0);
	}
}
