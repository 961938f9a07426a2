package valrarix.fireflies;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrarix._engine30.AppContext;
import valrarix._engine30.Camera;
import valrarix._engine30.Matrix4;
import valrarix._engine30.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.ThingManager;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;
import valrarix.stubs.RecordingGLES20;

@RunWith(RobolectricTestRunner.class)
public class FirefliesTest {
	// Lets the test see the particles the system holds.
	static class Watched extends ParticleFirefly {
		int count() {
			return particles.size();
		}

		Particle particle(int i) {
			return particles.get(i);
		}
	}

	// A firefly 75 units or more from its destination is deleted on the next update; its
	// removal clears the renderer's spawn delay so another spawns at once.
	@Test
	public void strayFireflyIsRemovedAndClearsSpawnDelay() {
		ThingManager manager = new ThingManager();
		ThingFirefly stray = new ThingFirefly(1f, 0f, 0f, new Vector4(1f, 1f, 0f, 1f));
		manager.add(stray);
		manager.add(new ThingFirefly(1f, 0f, 0f, new Vector4(1f, 1f, 0f, 1f)));
		manager.add(new ThingLandingFirefly(0f, -15f, new Vector3[] { new Vector3(), new Vector3(), new Vector3(), new Vector3() }));
		IsolatedRenderer.fireflySpawnDelay = 3f;

		stray.origin.set(200f, 0f, 0f);
		manager.update(0.02f);

		assertEquals(1, manager.countByTargetname("firefly"));
		assertEquals(1, manager.countByTargetname("landingfirefly"));
		assertEquals(0f, IsolatedRenderer.fireflySpawnDelay, 0f);
	}

	// A firefly wanders within 15 units of where it spawned, wherever that is.
	@Test
	public void fireflyDestinationsStayNearTheSpawnPoint() {
		for (float x : new float[] { 0f, 20f }) {
			ThingFirefly firefly = new ThingFirefly(x, 0f, 0f, new Vector4(1f, 1f, 0f, 1f));
			assertEquals(x, firefly.destPos.x, 15f);
		}
	}

	// A particle whose velocity has reached its destination picks another instead of steering on.
	@Test
	public void particleAtItsDestinationPicksAnother() {
		ParticleFirefly.FireflyParticle p = new ParticleFirefly().new FireflyParticle();
		p.lifetime = 100f;
		p.FIREFLY_SPEED = 5f;
		p.startVelocity.set(50f, 0f, 0f);
		p.destVelocity.set(0f, 0f, 5f);
		p._velocity.set(0f, 0f, 5f);
		p.update(0.01f);
		// Steering toward the destination as seen from the start velocity would turn it by 1.15 degrees.
		assertEquals(0f, p._velocity.x, 0.02f);
	}

	// Spawns 1 to 5 a second, each living 5 to 25 s; the colour peaks at the firefly colour.
	@Test
	public void particlesSpawnAgeOutAndTakeTheFireflyColour() {
		IsolatedRenderer.pref_firefly_color.set("1 0.5 0.25 1", 0f, 1f);
		Watched pf = new Watched();
		for (int i = 0; i < 50; i++) pf.update(0.1f);
		assertTrue(pf.count() >= 5 && pf.count() <= 26);

		ParticleFirefly.Particle p = pf.particle(0);
		p.age = p.lifetime * 0.45f;
		assertTrue(p.update(p.lifetime * 0.1f));
		assertEquals(1f, p.color.x, 1e-4f);
		assertEquals(0.5f, p.color.y, 1e-4f);
		assertEquals(0.25f, p.color.z, 1e-4f);
		assertTrue(p.scale.x > 1f);
		assertTrue(!p.update(p.lifetime));

		pf.spawnRate = 0f;
		pf.spawnRateVariance = 0f;
		for (int i = 0; i < 260; i++) pf.update(0.1f);
		assertEquals(0, pf.count());
	}

	// Each particle is one p_basic draw in its own colour; a thing draws at translate(origin) * scale.
	@Test
	public void particlesAndThingsDraw() {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		RecordingGLES20.reset();
		RenderManager rm = new RenderManager(null);
		ShaderProgram basic = rm.shaderManager.createProgram("p_basic", "particle_basic_vs", "particle_basic_ps");
		rm.shaderManager.createProgram("simple", "simple_vs", "simple_ps");
		rm.setCamera(new Camera(Camera.MODE_PERSPECTIVE));
		Watched pf = new Watched();
		for (int i = 0; i < 20; i++) pf.update(0.1f);
		pf.render(rm, new Vector3(0f, 80f, -25f));
		assertEquals(pf.count(), RecordingGLES20.drawCount());
		Vector4 c = pf.particle(pf.count() - 1).color;
		assertArrayEquals(new float[] { c.x, c.y, c.z, c.a }, RecordingGLES20.lastUniform(basic.getID(), "u_colorA"), 0f);

		ThingLandingFirefly landing = new ThingLandingFirefly(2f, -15f, new Vector3[] { new Vector3(), new Vector3(), new Vector3(), new Vector3() });
		landing.scale.set(2f);
		landing.render(rm);
		Matrix4 expected = new Matrix4();
		expected.translate(2f, 0f, -15f);
		expected.scale(2f, 2f, 2f);
		Matrix4 model = new Matrix4();
		rm.matModelGet(model);
		assertArrayEquals(expected.m, model.m, 0f);
		// Body, shell and light.
		assertEquals(pf.count() + 3, RecordingGLES20.drawCount());
	}
}
