/*
 * Models a quadratic Bezier curve from start to end, pulled toward one control point, and gives
 * points, unit tangents and an approximate length for a parameter running from 0 at start to 1 at
 * end. The constructors copy the given coordinates and then measure the length once.
 */
package valrarix._engine30;

public class CurvedPath {
	/**
	 * This is measured once at construction, so setStart and setEnd move the curve without
	 * remeasuring it.
	 */
	private float length;
	private Vector3 start, end, bezier;
	
	public CurvedPath(float sX, float sY, float sZ, float eX, float eY, float eZ, float bX, float bY, float bZ) {
		start = new Vector3(0.0f, 0.0f, 0.0f);
		end = new Vector3(0.0f, 0.0f, 0.0f);
		bezier = new Vector3(0.0f, 0.0f, 0.0f);

		start.set(sX, sY, sZ);
		end.set(eX, eY, eZ);
		bezier.set(bX,bY,bZ);
		calculateLength();
	}
	
	public CurvedPath(Vector3 vStart, Vector3 vEnd, Vector3 vBezier) {
		start = new Vector3(0.0f, 0.0f, 0.0f);
		end = new Vector3(0.0f, 0.0f, 0.0f);
		bezier = new Vector3(0.0f, 0.0f, 0.0f);
		
		start.set(vStart);
		end.set(vEnd);
		bezier.set(vBezier);
		calculateLength();
	}
	
	public void setEnd(float x, float y, float z) {
		end.set(x, y, z);
	}
	
	public void setStart(float x, float y, float z) {
		start.set(x,y,z);
	}
	
	public Vector3 getEnd() {
		return end;
	}
	
	public Vector3 getStart() {
		return start;
	}
	
	public Vector3 solveForOffset(float offset) {
		Vector3 writeVector = new Vector3();
		solveForOffset(offset, writeVector);
		return writeVector;
	}
	
	public void solveForOffset(float offset, Vector3 writeVector) {
		// Quadratic Bezier: (1-t)^2*S + 2t(1-t)*B + t^2*E
		float current = 1.0f-offset;
		float currentPowerTwo = current*current;
		float offsetPowerTwo = offset*offset;
		// The weights always sum to 1: at t = 0.5 they are 0.25, 0.5, 0.25, so S=(0,0,0),
		// B=(1,2,0), E=(2,0,0) give (1,1,0). The offset is not clamped, so values outside 0..1
		// extend the curve past its ends.
		float offsetMod = 2.0f * current * offset;
		float x = (start.x * currentPowerTwo)	+	(bezier.x*offsetMod)	+	(end.x * offsetPowerTwo);
		float y = (start.y * currentPowerTwo)	+	(bezier.y*offsetMod)	+	(end.y * offsetPowerTwo);
		float z = (start.z * currentPowerTwo)	+	(bezier.z*offsetMod)	+	(end.z * offsetPowerTwo);
		writeVector.x=x; writeVector.y=y; writeVector.z=z;
	}
	
	public Vector3 tangentAtOffset(float offset) {
		Vector3 writeVector = new Vector3();
		tangentAtOffset(offset, writeVector);
		return writeVector;
	}
	
	public void tangentAtOffset(float offset, Vector3 writeVector) {
		// TANGENT CALCULATION
		float x = 	(bezier.x + ((end.x-bezier.x)*offset))  -  (start.x + ((bezier.x-start.x)*offset));
		float y = 	(bezier.y + ((end.y-bezier.y)*offset))  -  (start.y + ((bezier.y-start.y)*offset));
		float z = 	(bezier.z + ((end.z-bezier.z)*offset))  -  (start.z + ((bezier.z-start.z)*offset));
		writeVector.set(x, y, z);
		writeVector.normalize();
	}
	
	public float getLength() {
		return length;
	}
	
	private void calculateLength() {
		float segmentLength = 0.0f;
		Vector3 current = solveForOffset(0.0f), next = new Vector3();
		// Sums 20 chords between samples every 0.05; the 1.01 bound keeps the sample near t = 1
		// despite float rounding in i.
		for (float i=0.05f; i < 1.01f; i += 0.05f) {
			solveForOffset(i, next);
			segmentLength += Vector3.distanceBetween(current, next);
			current.set(next);
		}
		length = segmentLength;
	}
}
