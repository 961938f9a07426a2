/*
 * Checks curve evaluation for the quadratic CurvedPath and for BezierPath in its exact and fast
 * forms. It covers positions and unit tangents at offsets 0..1, clamping beyond the end, and arc
 * length.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PathTest {
	private static final float EPS = 1e-3f;

	private static void assertVec(float x, float y, float z, Vector3 v) {
		assertEquals(x, v.x, EPS);
		assertEquals(y, v.y, EPS);
		assertEquals(z, v.z, EPS);
	}

	@Test
	public void curvedPathRunsFromStartToEndTowardItsControl() {
		// Start (0,0,0), end (10,0,0), control (5,10,0). At 0.5 the quadratic gives 0.25*S + 0.5*C
		// + 0.25*E = (5, 5, 0). The start tangent points at the control: (5,10) / sqrt(125) =
		// (0.4472, 0.8944).
		CurvedPath p = new CurvedPath(0, 0, 0, 10, 0, 0, 5, 10, 0);
		assertVec(0, 0, 0, p.solveForOffset(0));
		assertVec(5, 5, 0, p.solveForOffset(0.5f));
		assertVec(10, 0, 0, p.solveForOffset(1));
		assertVec(0.4472f, 0.8944f, 0, p.tangentAtOffset(0));
		assertVec(1, 0, 0, p.tangentAtOffset(0.5f));
		// A straight path's length is its distance; a bent one is longer.
		assertEquals(10f, new CurvedPath(0, 0, 0, 10, 0, 0, 5, 0, 0).getLength(), EPS);
		assertTrue(p.getLength() > 14f && p.getLength() < 16f);
	}

	// With one control point the fast and exact paths are the same quadratic curve.
	@Test
	public void fastAndExactPathsAgreeForOneControlPoint() {
		float[] control = { 5, 10, 0 };
		BezierPath exact = new BezierPath(0, 0, 0, 10, 0, 0, control, false);
		BezierPath fast = new BezierPath(0, 0, 0, 10, 0, 0, control, true);
		// Offsets 0, 0.25, 0.5, 0.75 and 1. Steps of 0.25 add up exactly in float, so 1 is
		// reached.
		for (float t = 0; t <= 1.0f; t += 0.25f) {
			Vector3 e = exact.solveForOffset(t), f = fast.solveForOffset(t);
			assertVec(e.x, e.y, e.z, f);
			e = exact.tangentAtOffset(t);
			f = fast.tangentAtOffset(t);
			assertVec(e.x, e.y, e.z, f);
		}
		assertEquals(exact.getLength(), fast.getLength(), 0.01f);
	}

	@Test
	public void exactPathWithTwoControlsIsACubicAndFastPathKeepsItsEnds() {
		// Seven numbers make two whole control points, (0,10,0) and (10,10,0), and the 99 is
		// dropped.
		float[] controls = { 0, 10, 0, 10, 10, 0, 99 };	// a trailing partial point is ignored
		BezierPath exact = new BezierPath(0, 0, 0, 10, 0, 0, controls, false);
		// (S + 3*B1 + 3*B2 + E) / 8 at the middle
		assertVec(5, 7.5f, 0, exact.solveForOffset(0.5f));
		assertVec(1, 0, 0, exact.tangentAtOffset(0.5f));
		assertVec(10, 0, 0, exact.solveForOffset(2));	// clamped
		BezierPath fast = new BezierPath(0, 0, 0, 10, 0, 0, controls, true);
		assertVec(0, 0, 0, fast.solveForOffset(0));
		assertVec(10, 0, 0, fast.solveForOffset(1));
		// The fast form only has to start at S heading toward the first control, (0,1,0), and end
		// at E.
		assertVec(0, 1, 0, fast.tangentAtOffset(0));
	}
}
