package valrarix._engine30;

/**
 * Mutable 4D vector, used for colours (x, y, z, a = r, g, b, alpha).
 */
public class Vector4 {
	public float x, y, z, a;

	public Vector4() { }

	public Vector4(float x, float y, float z, float a) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.a = a;
	}

	public Vector4(Vector4 v) {
		set(v);
	}

	public void set(Vector4 v) {
		x = v.x;
		y = v.y;
		z = v.z;
		a = v.a;
	}

	/**
	 * Reads the colour preference format: four numbers "r g b a", split by spaces or commas, each
	 * clamped to [min, max]. Text it cannot read leaves the vector as it was.
	 */
	public void set(String value, float min, float max) {
		try {
			String[] parts = value.trim().split("[\\s,]+");
			if (parts.length != 4) throw new NumberFormatException("need 4 numbers");
			float[] f = new float[4];
			for (int i = 0; i < 4; i++) {
				f[i] = Math.max(min, Math.min(max, Float.parseFloat(parts[i])));
			}
			x = f[0];
			y = f[1];
			z = f[2];
			a = f[3];
		} catch (RuntimeException e) {
			SysLog.writeD("Vector4: cannot read colour \"" + value + "\": " + e.getMessage());
		}
	}

	public void multiply(float f) {
		x *= f;
		y *= f;
		z *= f;
		a *= f;
	}

	// dest = a*(1-amount) + b*amount; dest may be a or b.
	public static void mix(Vector4 dest, Vector4 a, Vector4 b, float amount) {
		float inv = 1.0f - amount;
		dest.x = a.x * inv + b.x * amount;
		dest.y = a.y * inv + b.y * amount;
		dest.z = a.z * inv + b.z * amount;
		dest.a = a.a * inv + b.a * amount;
	}

	@Override
	public String toString() {
		return x + " " + y + " " + z + " " + a;
	}
}
