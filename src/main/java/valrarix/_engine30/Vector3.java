package valrarix._engine30;

/**
 * Mutable 3D vector. Operations change this vector in place, so scratch vectors can be reused
 * every frame without allocating.
 */
public class Vector3 {
	public float x, y, z;

	public Vector3() { }

	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	public Vector3(Vector3 v) {
		set(v);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Vector3 v) {
		set(v.x, v.y, v.z);
	}

	// All three components to the same value.
	public void set(float value) {
		set(value, value, value);
	}

	public void add(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public void subtract(Vector3 v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public void multiply(float f) {
		x *= f;
		y *= f;
		z *= f;
	}

	public float magnitude() {
		return (float)Math.sqrt(x * x + y * y + z * z);
	}

	// A zero vector stays zero rather than becoming NaN.
	public void normalize() {
		float m = magnitude();
		if (m > 0.0f) multiply(1.0f / m);
	}

	public static float distanceBetween(Vector3 a, Vector3 b) {
		float dx = a.x - b.x, dy = a.y - b.y, dz = a.z - b.z;
		return (float)Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * Degrees of atan2(b, a). Callers pass (v.z, v.x), so the angle is the heading in the XZ plane
	 * and (sin(angle), 0, cos(angle)) points along v again.
	 */
	public static float angleFrom2dVector(float a, float b) {
		return (float)Math.toDegrees(Math.atan2(b, a));
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
