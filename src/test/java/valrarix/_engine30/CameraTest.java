/*
 * Checks the camera's projection and field-of-view helpers with plain numbers. World points are
 * pushed through the projection-camera matrix as homogeneous (x, y, z, 1) vectors and compared in
 * clip space.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CameraTest {
	private static final float EPS = 1e-4f;

	/**
	 * Multiplies in place, so the returned vector holds clip coordinates. Perspective results
	 * still need dividing by the fourth component.
	 */
	private static Vector4 project(Camera c, float x, float y, float z) {
		Vector4 v = new Vector4(x, y, z, 1);
		c.getMatProjCamera().vec4Multiply(v, v);
		return v;
	}

	// The default pose looks along +y with +z up, so world x stays right and world z is up.
	@Test
	public void orthographicLensMapsTheBoxToClipSpace() {
		Camera c = new Camera(Camera.MODE_ORTHO);
		c.setLensOrtho(-2, 2, -1, 1, 0, 10);
		// x 1 in -2..2 gives 0.5, height z 0.5 in -1..1 gives 0.5, and depth y 5 in 0..10 lands
		// mid-range at 0.
		Vector4 p = project(c, 1, 5, 0.5f);
		assertEquals(0.5f, p.x, EPS);
		assertEquals(0.5f, p.y, EPS);
		assertEquals(0.0f, p.z, EPS);
		assertEquals(1.0f, p.a, EPS);
	}

	@Test
	public void perspectiveLensDividesByDistanceAndFollowsThePose() {
		Camera c = new Camera(Camera.MODE_PERSPECTIVE);
		c.setLensPerspective(90, 1, 100);
		c.setAspectRatio(2);
		// With a 90 degree view and the point 10 ahead, height 5 gives 5 / 10 = 0.5 and x 2 gives
		// 2 / 10 / aspect 2 = 0.1.
		Vector4 p = project(c, 2, 10, 5);
		assertEquals(0.1f, p.x / p.a, EPS);
		assertEquals(0.5f, p.y / p.a, EPS);
		// Moving the camera sideways moves the point the other way on screen.
		c.setPositionAndLook(2, 0, 0, 2, 1, 0, 0, 0, 1);
		p = project(c, 2, 10, 5);
		assertEquals(0.0f, p.x / p.a, EPS);
		assertEquals(1, c.getDirection().y, EPS);
	}

	@Test
	public void fovHelpersConvertBetweenAxesAndSizes() {
		assertEquals(58.72f, Camera.fovHorizontalToVertical(90, 16f / 9f), 0.01f);
		assertEquals(90f, Camera.fovVerticalToHorizontal(58.7155f, 16f / 9f), 0.01f);
		// A circular field spans the longer side. At aspect 2 the vertical is 2 * atan(tan 45 / 2)
		// = 53.13; at aspect 0.5 it stays 90.
		assertEquals(53.13f, Camera.fovCircularToVertical(90, 2), 0.01f);
		assertEquals(90f, Camera.fovCircularToVertical(90, 0.5f), EPS);
		assertEquals(53.13f, Camera.fovCircularToHorizontal(90, 0.5f), 0.01f);
		assertEquals(20f, Camera.fovSizeAtDistance(90, 10), EPS);
		assertEquals(10f, Camera.fovDistanceForSize(90, 20), EPS);
		assertEquals(90f, Camera.fovForSizeAtDistance(20, 10), EPS);
	}
}
