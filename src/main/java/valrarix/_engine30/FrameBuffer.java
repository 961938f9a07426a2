package valrarix._engine30;

/**
 * An off-screen target: a frame buffer object whose colour attachment is a texture, so what is
 * drawn into it can be sampled later. It has no depth buffer: it takes flat, full-screen passes.
 */
public class FrameBuffer {
	private final int width;
	private final int height;
	private final int target;
	private final int frameBufferID;
	private final int textureID;

	public FrameBuffer(int width, int height, int target, int format) {
		this.width = width;
		this.height = height;
		this.target = target;
		int[] ids = new int[1];
		GL20.gl.glGenTextures(1, ids, 0);
		textureID = ids[0];
		GL20.gl.glBindTexture(target, textureID);
		GL20.gl.glTexImage2D(target, 0, format, width, height, 0, format, GL20.GL_UNSIGNED_BYTE, null);
		setColorTextureParams(GL20.GL_LINEAR, GL20.GL_CLAMP_TO_EDGE);

		GL20.gl.glGenFramebuffers(1, ids, 0);
		frameBufferID = ids[0];
		GL20.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, frameBufferID);
		GL20.gl.glFramebufferTexture2D(GL20.GL_FRAMEBUFFER, GL20.GL_COLOR_ATTACHMENT0, target, textureID, 0);
		int status = GL20.gl.glCheckFramebufferStatus(GL20.GL_FRAMEBUFFER);
		if (status != GL20.GL_FRAMEBUFFER_COMPLETE) {
			SysLog.writeD("ERROR: frame buffer " + width + "x" + height + " incomplete: " + status);
		}
		GL20.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
	}

	// Leaves the colour texture bound on the active unit.
	public void setColorTextureParams(int filter, int wrap) {
		GL20.gl.glBindTexture(target, textureID);
		GL20.gl.glTexParameteri(target, GL20.GL_TEXTURE_MIN_FILTER, filter);
		GL20.gl.glTexParameteri(target, GL20.GL_TEXTURE_MAG_FILTER, filter);
		GL20.gl.glTexParameteri(target, GL20.GL_TEXTURE_WRAP_S, wrap);
		GL20.gl.glTexParameteri(target, GL20.GL_TEXTURE_WRAP_T, wrap);
	}

	public void bind() {
		GL20.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, frameBufferID);
	}

	public void bindColorTexture() {
		GL20.gl.glBindTexture(target, textureID);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
