package valrarix.fireflies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrarix._engine30.ThingManager;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

@RunWith(RobolectricTestRunner.class)
public class FirefliesTest {
	// Lets the test see the particles the system holds.
	static class Watched extends ParticleFirefly {
		int count() {
			return particles.size();
		}

		Particle first() {
			return particles.get(0);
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

	// Spawns 1 to 5 a second, each living 5 to 25 s; the colour peaks at the firefly colour.
	@Test
	public void particlesSpawnAgeOutAndTakeTheFireflyColour() {
		IsolatedRenderer.pref_firefly_color.set("1 0.5 0.25 1", 0f, 1f);
		Watched pf = new Watched();
		for (int i = 0; i < 50; i++) pf.update(0.1f);
		assertTrue(pf.count() >= 5 && pf.count() <= 26);

		ParticleFirefly.Particle p = pf.first();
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
}
