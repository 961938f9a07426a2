package valrarix._engine30;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Vector4Test {
	private static void assertColor(float r, float g, float b, float a, Vector4 v) {
		assertEquals(r, v.x, 1e-6f);
		assertEquals(g, v.y, 1e-6f);
		assertEquals(b, v.z, 1e-6f);
		assertEquals(a, v.a, 1e-6f);
	}

	// The colour preference format: "r g b a", spaces or commas, clamped.
	@Test
	public void colourPreferenceIsReadAndClamped() {
		Vector4 v = new Vector4();
		v.set(" 0.5, 2 -1,0.25 ", 0, 1);
		assertColor(0.5f, 1, 0, 0.25f, v);
	}

	// Text that is not four numbers leaves the colour as it was.
	@Test
	public void unreadableColourLeavesTheVector() {
		Vector4 v = new Vector4(0.1f, 0.2f, 0.3f, 0.4f);
		for (String bad : new String[] { "", "red green blue alpha", "1 1 1", "1 1 1 1 1" }) {
			v.set(bad, 0, 1);
			assertColor(0.1f, 0.2f, 0.3f, 0.4f, v);
		}
	}
}
