package valrarix._engine30;

/**
 * Plays a mesh's frames in a loop at a fixed rate; Mesh.renderSkinned draws the two frames the
 * play time falls between, blended by how far it has got.
 */
public class AnimPlayer {
	private final int frameCount;
	private final float framesPerSecond;
	private float time = 0.0f;

	public AnimPlayer(Mesh mesh, float framesPerSecond) {
		frameCount = mesh.getFrameCount();
		this.framesPerSecond = framesPerSecond;
	}

	public void update(float timeDelta) {
		time = (time + timeDelta * framesPerSecond) % frameCount;
	}

	public int getFrame() {
		return (int)time;
	}

	// The last frame runs on into the first, so the loop has no jump.
	public int getNextFrame() {
		return ((int)time + 1) % frameCount;
	}

	public float getBlend() {
		return time - (int)time;
	}
}
