/*
 * Runs the renderer under Robolectric with GL calls captured by RecordingGLES20, whose record of
 * programs used, uniforms, draws, framebuffer and viewport the tests read back. The tests cover
 * shader programs built from raw sources and the transforms sent at draw time. They also cover
 * framebuffer binding, mesh files with tags and animation frames, and texture loading from
 * drawables, KTX data and copied images. The recording is reset before each test.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrarix.stubs.RecordingGLES20;

@RunWith(RobolectricTestRunner.class)
public class GLTest {
	/**
	 * A null argument is all these tests need to build the render manager.
	 */
	private final RenderManager rm = new RenderManager(null);

	@Before
	public void setUp() {
		// Shaders, meshes and textures are found by name through AppContext, so it must have the
		// application before anything loads. The reset clears what the previous test recorded.
		AppContext.setContext(RuntimeEnvironment.getApplication());
		RecordingGLES20.reset();
	}

	// The shipped shaders declare the slots the renderer feeds, and a draw sends the computed MVP.
	@Test
	public void programsFromRawSourcesKnowTheirSlotsAndGetTheTransforms() {
		ShaderProgram bg = rm.shaderManager.createProgram("background", "background_vs", "background_ps");
		// The background program must report each of these slots and neither 25 nor 33. The grass
		// program reports 33, 39 and 42 but not 20, so slot lookup follows each program's own
		// source.
		for (int slot : new int[] { 15, 20, 27, 32, 42, 43 }) {
			assertTrue("slot " + slot, bg.hasArgument(slot));
		}
		assertFalse(bg.hasArgument(25));
		assertFalse(bg.hasArgument(33));
		ShaderProgram grass = rm.shaderManager.createProgram("grass", "grass_vs", "tint_ps");
		assertTrue(grass.hasArgument(33) && grass.hasArgument(39) && grass.hasArgument(42));
		assertFalse(grass.hasArgument(20));

		Camera camera = new Camera(Camera.MODE_PERSPECTIVE);
		// The camera sits 10 back on y and looks toward +y with +z up.
		camera.setPositionAndLook(0, -10, 0, 0, 10, 0, 0, 0, 1);
		rm.setCamera(camera);
		// The model translation is set before binding. The MVP sent on render must include it and
		// equal getModelViewProj exactly.
		rm.matModelTranslate(1, 2, 3);
		rm.bind(grass);
		rm.render(rm.meshManager.getMeshByName("grass"));
		assertArrayEquals(rm.getModelViewProj().m, RecordingGLES20.lastUniform(grass.getID(), "u_matModelViewProj"), 0);
		assertEquals(1, RecordingGLES20.drawCount());
		assertTrue(RecordingGLES20.programsUsed().contains(grass.getID()));
		// Only the bound program receives the matrix; the background program was never bound.
		assertNull(RecordingGLES20.lastUniform(bg.getID(), "u_matModelViewProj"));

		// setSample makes the unit active and points the sampler at it.
		grass.setSample(15, 3);
		assertEquals(3.0f, RecordingGLES20.lastUniform("u_texDiffuse")[0], 0);
	}

	// The model-view and its inverse follow both the camera and the model, whichever program asks.
	@Test
	public void modelViewFollowsTheCameraAndTheModel() {
		String ps = "void main() { gl_FragColor = vec4(1.0); }";
		// Inline sources: one program declares both model-view uniforms, the other only the
		// inverse.
		ShaderProgram both = new ShaderProgram("both", "uniform mat4 u_matModelView;\nuniform mat4 u_matModelViewInverse;\n" + ps, ps);
		ShaderProgram inverseOnly = new ShaderProgram("inverse", "uniform mat4 u_matModelViewInverse;\n" + ps, ps);
		Mesh quad = rm.meshManager.getMeshByName("grass");
		Camera camera = new Camera(Camera.MODE_PERSPECTIVE);
		rm.setCamera(camera);
		rm.bind(both);
		rm.render(quad);
		camera.setPosition(3, -10, 1);
		// After the camera moves, the next render must send the new matrix. With an untouched
		// model, the model-view equals the camera matrix.
		rm.render(quad);
		assertArrayEquals(camera.getMatCamera().m, RecordingGLES20.lastUniform(both.getID(), "u_matModelView"), 1e-5f);

		rm.matModelTranslate(1, 2, 3);
		rm.bind(inverseOnly);
		// The inverse is sent even to a program without u_matModelView, and equals the inverse of
		// camera times model.
		rm.render(quad);
		Matrix4 model = new Matrix4(), expected = new Matrix4(), inverse = new Matrix4();
		rm.matModelGet(model);
		Matrix4.matrixMultiply(expected, camera.getMatCamera(), model);
		Matrix4.invert(inverse, expected);
		assertArrayEquals(inverse.m, RecordingGLES20.lastUniform(inverseOnly.getID(), "u_matModelViewInverse"), 1e-5f);

		// Neither the scale nor the camera move is followed by a render, so getModelViewInverse
		// must reflect both changes when asked.
		rm.matModelScale(2, 2, 2);
		camera.setPosition(-3, -10, 1);
		rm.matModelGet(model);
		Matrix4.matrixMultiply(expected, camera.getMatCamera(), model);
		Matrix4.invert(inverse, expected);
		assertArrayEquals(inverse.m, rm.getModelViewInverse().m, 1e-5f);
	}

	@Test
	public void bindFrameBufferTargetsTheBufferThenTheSurface() {
		FrameBuffer fb = new FrameBuffer(64, 32, GL20.GL_TEXTURE_2D, GL20.GL_RGBA);
		// Binding a 64 by 32 buffer sets a nonzero framebuffer and a viewport of its full size. It
		// also fills deviceName with the recording's RENDERER string.
		rm.bindFrameBuffer(fb, GL20.GL_COLOR_BUFFER_BIT, true);
		assertNotEquals(0, RecordingGLES20.framebuffer());
		assertArrayEquals(new int[] { 0, 0, 64, 32 }, RecordingGLES20.viewport());
		assertEquals(RecordingGLES20.RENDERER, rm.deviceName);

		// No owner: the surface is bound again and the viewport left as it was.
		rm.bindFrameBuffer(null, 0, true);
		assertEquals(0, RecordingGLES20.framebuffer());
		assertArrayEquals(new int[] { 0, 0, 64, 32 }, RecordingGLES20.viewport());
	}

	// Mesh tags are read from the file; a mesh with two frames blends them.
	@Test
	public void meshFileGivesTagsAndFrames() {
		// Each v line has five numbers, the first three being the position, which the second frame
		// doubles. tri lists vertex indexes, and tag names a point whose text after # is skipped.
		// frame starts the next animation frame with its own vertices.
		Mesh m = new Mesh("v 0 0 0 0 0\nv 1 0 0 1 0\nv 0 0 1 0 1\ntri 0 1 2\ntag spot0 1 2 3 # landing\n"
				+ "frame\nv 0 0 0 0 0\nv 2 0 0 1 0\nv 0 0 2 0 1\n");
		assertEquals(3.0f, m.getTag("spot0").getPosition().z, 0);
		AnimPlayer player = new AnimPlayer(m, 2);
		// After update(0.75f) the player is halfway through frame 1, and its next frame wraps back
		// to 0 in this two-frame mesh.
		player.update(0.75f);
		assertEquals(1, player.getFrame());
		assertEquals(0, player.getNextFrame());
		assertEquals(0.5f, player.getBlend(), 1e-6f);
		rm.setCamera(new Camera(Camera.MODE_ORTHO));
		rm.bind(rm.shaderManager.createProgram("simple", "simple_vs", "simple_ps"));
		rm.renderSkinned(m, player);
		assertEquals(1, RecordingGLES20.drawCount());
	}

	@Test
	public void texturesLoadFromDrawablesAndKtxAndAMissingNameIsOnlyLogged() throws Exception {
		TextureManager tm = rm.texManager;
		assertNotEquals(0, tm.bindTextureID("nightsky1"));
		assertNotEquals(0, tm.bindTextureID("grassblade"));
		// A name with no matching resource returns 0 rather than throwing.
		assertEquals(0, tm.loadTextureFromPath("bg_dusk", false));
		byte[] etc1 = ShaderManager.readAll(AppContext.getResources().openRawResource(valrarix.fireflies.R.raw.landing_firefly_ktx));
		// The shipped KTX resource returns 1 here, while bytes without a KTX header give 0.
		assertEquals(1, TextureManager.loadKTX(etc1));
		assertEquals(0, TextureManager.loadKTX("not a ktx file".getBytes()));
	}

	// The image preference's copy becomes an app file that loads by its name.
	@Test
	public void copiedImageLoadsAsATexture() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File picked = File.createTempFile("picked", ".png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(ShaderManager.readAll(ctx.getResources().openRawResource(valrarix.fireflies.R.drawable.thumbnail)));
		}
		// The copy is stored in the app's files directory under the preference key, and
		// bindTextureID finds it by that same name.
		TextureManager.copyImageToCache(ctx, picked.getPath(), "pref_image_cstalt");
		assertTrue(new File(ctx.getFilesDir(), "pref_image_cstalt").length() > 0);
		assertNotEquals(0, rm.texManager.bindTextureID("pref_image_cstalt"));
	}
}
