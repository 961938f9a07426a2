package valrarix._engine30;

import android.opengl.Matrix;

/**
 * Column-major 4x4 matrix, as GL takes it. The arithmetic is handed on to android.opengl.Matrix.
 * translate, scale and rotate multiply on the right, so they act in the matrix's local space.
 */
public class Matrix4 {
	public final float[] m = new float[16];
	private static final float[] temp = new float[32];

	public Matrix4() {
		setIdentity();
	}

	public void set(Matrix4 src) {
		System.arraycopy(src.m, 0, m, 0, 16);
	}

	public void setIdentity() {
		Matrix.setIdentityM(m, 0);
	}

	public boolean isIdentity() {
		for (int i = 0; i < 16; i++) {
			if (m[i] != ((i % 5 == 0) ? 1.0f : 0.0f)) return false;
		}
		return true;
	}

	public void translate(float x, float y, float z) {
		Matrix.translateM(m, 0, x, y, z);
	}

	public void scale(float x, float y, float z) {
		Matrix.scaleM(m, 0, x, y, z);
	}

	public void rotate(float degrees, float x, float y, float z) {
		Matrix.rotateM(m, 0, degrees, x, y, z);
	}

	// Replaces the matrix by a rotation.
	public void createRotation(float degrees, float x, float y, float z) {
		Matrix.setRotateM(m, 0, degrees, x, y, z);
	}

	// dest = a * b; dest may be a or b.
	public static void matrixMultiply(Matrix4 dest, Matrix4 a, Matrix4 b) {
		synchronized (temp) {
			Matrix.multiplyMM(temp, 0, a.m, 0, b.m, 0);
			System.arraycopy(temp, 0, dest.m, 0, 16);
		}
	}

	// A singular source leaves dest as it was.
	public static boolean invert(Matrix4 dest, Matrix4 src) {
		synchronized (temp) {
			if (!Matrix.invertM(temp, 0, src.m, 0)) return false;
			System.arraycopy(temp, 0, dest.m, 0, 16);
		}
		return true;
	}

	// dest = this * in; dest may be in.
	public void vec4Multiply(Vector4 dest, Vector4 in) {
		float x = in.x, y = in.y, z = in.z, w = in.a;
		dest.x = m[0] * x + m[4] * y + m[8] * z + m[12] * w;
		dest.y = m[1] * x + m[5] * y + m[9] * z + m[13] * w;
		dest.z = m[2] * x + m[6] * y + m[10] * z + m[14] * w;
		dest.a = m[3] * x + m[7] * y + m[11] * z + m[15] * w;
	}

	public void matrixOrtho(float left, float right, float bottom, float top, float near, float far) {
		Matrix.orthoM(m, 0, left, right, bottom, top, near, far);
	}

	// fovY in degrees, aspect = width / height.
	public void matrixPerspective(float fovY, float aspect, float near, float far) {
		Matrix.perspectiveM(m, 0, fovY, aspect, near, far);
	}

	public void lookAt(float eyeX, float eyeY, float eyeZ, float lookX, float lookY, float lookZ, float upX, float upY, float upZ) {
		Matrix.setLookAtM(m, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
	}
}
