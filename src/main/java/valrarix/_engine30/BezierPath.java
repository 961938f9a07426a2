/*
 * Evaluates a point and a unit tangent along a path from start to end shaped by any number of
 * control points, with the parameter clamped to 0..1. In normal mode each query runs the full
 * Bezier recursion over start, the control points and end. In fast mode the constructor first
 * splits the path into a chain of quadratic CurvedPath pieces, one per control point. Queries then
 * turn the parameter into a distance along that chain and hand the work to one piece. The
 * constructors must set the points, build the splits and then measure the length, in that order.
 */
package valrarix._engine30;

public class BezierPath {
	/**
	 * In normal mode this is the sampled chord length, and in fast mode the summed piece lengths;
	 * it is fixed once construction ends.
	 */
	private float length;
	private Vector3 start, end;
	private Vector3[] beziers;
	/**
	 * Chooses between the piece chain and the full recursion for every query, and is only set
	 * during construction.
	 */
	private boolean fast;

	/**
	 * Fast mode only: one quadratic piece per control point, in path order.
	 */
	private CurvedPath[] splitCurvedPaths;
	/**
	 * Fast mode with two or more control points: the distance from the path start at which each
	 * piece begins, so the first entry is 0 and the entries rise.
	 */
	private float[] splitLengths;
	/**
	 * Total length of all pieces in fast mode; it stays 0 in normal mode.
	 */
	private float splitLength;
	
	/*
	 * 	arrayBeziers -	Bezier control points.  Format: (B.x,B.y,B.z, B.x,B.y,B.z...)
	 * 					A trailing partial group of values is ignored.
	 */
	public BezierPath(float sX, float sY, float sZ, float eX, float eY, float eZ, float[] arrayBeziers, boolean fast) {
		start = new Vector3(0.0f, 0.0f, 0.0f);
		end = new Vector3(0.0f, 0.0f, 0.0f);
		beziers = new Vector3[0];
		splitCurvedPaths = null;
		splitLengths = null;
		splitLength = 0.0f;
		this.fast = false;

		start.set(sX, sY, sZ);
		end.set(eX, eY, eZ);
		this.fast = fast;

		// Only whole points are kept: 7 values give 2 control points and the seventh value is
		// dropped. Fewer than 3 values leave no control points.
		int beziersLength = arrayBeziers.length / 3;
		if (beziersLength > 0) {
			beziers = new Vector3[beziersLength];
			int i=0, j=0;
			while (i < arrayBeziers.length && ((i % 3 != 0) || (i + 3 <= arrayBeziers.length))) {
				beziers[j] = new Vector3(arrayBeziers[i], arrayBeziers[i+1], arrayBeziers[i+2]);
				i += 3;
				j += 1;
			}
		}

		// The splits must exist before calculateLength runs, because in fast mode it only copies
		// splitLength.
		if (this.fast == true) {
			setSplits();
		}
		calculateLength();
	}
	
	public BezierPath(Vector3 vStart, Vector3 vEnd, Vector3[] arrayBeziers, boolean fast) {
		start = new Vector3(0.0f, 0.0f, 0.0f);
		end = new Vector3(0.0f, 0.0f, 0.0f);
		beziers = null;
		splitCurvedPaths = null;
		splitLengths = null;
		splitLength = 0.0f;
		this.fast = false;
		
		start.set(vStart);
		end.set(vEnd);
		// The caller's array itself is stored, not a copy.
		beziers = arrayBeziers;
		this.fast = fast;
		
		if (this.fast == true) {
			setSplits();
		}
		calculateLength();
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
		if (fast == true)
			curveBezierFast(writeVector, null, offset);
		else
			curveBezier(writeVector, null, offset, start, beziers, end);
	}
	
	public Vector3 tangentAtOffset(float offset) {
		Vector3 writeVector = new Vector3();
		tangentAtOffset(offset, writeVector);
		return writeVector;
	}
	
	public void tangentAtOffset(float offset, Vector3 writeVector) {
		if (fast == true)
			curveBezierFast(null, writeVector, offset);
		else
			curveBezier(null, writeVector, offset, start, beziers, end);
	}
	
	public void solveForOffsetAndTangent(float offset, Vector3 writeOffsetVector, Vector3 writeTangentVector) {
		if (fast == true)
			curveBezierFast(writeOffsetVector, writeTangentVector, offset);
		else
			curveBezier(writeOffsetVector, writeTangentVector, offset, start, beziers, end);
	}
	
	public float getLength() {
		return length;
	}
	
	private void curveBezier(Vector3 position, Vector3 direction, float percentage, Vector3 aStart, Vector3[] aBeziers, Vector3 aEnd) {
		// With no output requested or a point missing, the method returns and leaves any output
		// vector untouched.
		if ((position == null && direction == null) || aStart == null || aBeziers == null || aEnd == null)
			return;
		
		if (percentage < 0.0f)
			percentage = 0.0f;
		else if (percentage > 1.0f)
			percentage = 1.0f;
		
		// End at base case (solve for position)
		if (aBeziers.length == 1) {

			// A missing output gets a scratch vector so the same steps can run, and its result is
			// dropped on return.
			if (position == null)
				position = new Vector3();
			if (direction == null)
				direction = new Vector3();

			position.set(aBeziers[0]);
			direction.set(aBeziers[0]);
			
			// Linear interpolation	(p = p0+t(p1-p0))
			position.subtract(aStart);		// B-S
			direction.subtract(aEnd);		// B-E
			position.multiply(percentage);		// (B-S)*t
			direction.multiply((1-percentage));		// (B-E)*(1-t)
			position.add(aStart);				// S + ((B-S)*t)
			direction.add(aEnd);				// E + ((B-E)*(1-t))
			// position now holds the interpolation from S to B at t and direction the one from B
			// to E at t; their difference is the last segment of the construction.
			direction.subtract(position);		// [E + ((B-E)*(1-t))] - [S + ((B-S)*t)]
			// S + ((B-S)*t) + {[E + ((B-E)*(1-t))] - [S + ((B-S)*t)]}*t, leaving direction unscaled
			position.set(position.x + direction.x * percentage, position.y + direction.y * percentage, position.z + direction.z * percentage);
			
			// P1 - P0 of the final step gives the tangent's direction, at t = 0 too.
			direction.normalize();
			
			return;

		// Recursive case - interpolate between neighbouring points to reduce the control points by one
		} else if (aBeziers.length > 1) {

			// One De Casteljau step blends each pair of neighbouring points in S, B0..Bn-1, E at
			// t, which leaves one fewer control point; for example, at t = 0.5 with S=(0,0,0) and
			// B0=(2,0,0), newStart is (1,0,0).
			Vector3[] newBeziers = new Vector3[aBeziers.length-1];
			Vector3 newStart = new Vector3(aBeziers[0]);
			Vector3 newEnd = new Vector3(aEnd);

			newStart.subtract(aStart);
			newEnd.subtract(aBeziers[aBeziers.length-1]);
			newStart.multiply(percentage);
			newEnd.multiply(percentage);
			newStart.add(aStart);
			newEnd.add(aBeziers[aBeziers.length-1]);

			for (int i=0; i < newBeziers.length; i++) {
				newBeziers[i] = new Vector3(aBeziers[i+1]);
				newBeziers[i].subtract(aBeziers[i]);
				newBeziers[i].multiply(percentage);
				newBeziers[i].add(aBeziers[i]);
			}

			// Recursive call
			curveBezier(position, direction, percentage, newStart, newBeziers, newEnd);
			return;

		// Invalid call
		} else {
			// With no control points, nothing is written.
			return;
		}
	}
	
	private void curveBezierFast(Vector3 position, Vector3 direction, float percentage) {
		if (position == null && direction == null)
			return;
		if (beziers.length >= 2) {
			
			if (percentage < 0.0f)
				percentage = 0.0f;
			else if (percentage > 1.0f)
				percentage = 1.0f;
			// The search works by distance, not by curve parameter: piece lengths 4 and 6 give
			// splitLengths {0,4} and splitLength 10, so percentage 0.7 means distance 7.
			float segmentLength = percentage * splitLength;
			
			for (int i=0; i < splitLengths.length; i++) {
				
				float sLength = splitLength;
				if (i < splitLengths.length-1)
					sLength = splitLengths[i+1];
				
				// The last segment also includes the very end of the path
				if (segmentLength >= splitLengths[i] && (segmentLength < sLength || i == splitLengths.length-1)) {
					// The offset is the distance past the piece start over the piece length, so
					// distance 7 in the piece starting at 4 with length 6 gives (7-4)/6 = 0.5.
					// That value is used as the quadratic's own parameter, not as a fraction of
					// its length.
					float offset;
					
					if (i == 0) {
						if (splitLengths.length == i+1)
							offset = segmentLength/splitLength;
						else
							offset = segmentLength/splitLengths[i+1];
					} else {
						if (splitLengths.length == i+1)
							offset = (segmentLength-splitLengths[i])/(splitLength-splitLengths[i]);
						else
							offset = (segmentLength-splitLengths[i])/(splitLengths[i+1]-splitLengths[i]);
					}

					if (position != null)
						splitCurvedPaths[i].solveForOffset(offset, position);
					if (direction != null)
						splitCurvedPaths[i].tangentAtOffset(offset, direction);
					return;
				}
			}
		} else if (beziers.length == 1) {
			if (position != null)
				splitCurvedPaths[0].solveForOffset(percentage, position);
			if (direction != null)
				splitCurvedPaths[0].tangentAtOffset(percentage, direction);
		}
	}
	
	private void calculateLength() {
		if (fast == false) {
			// Sums 20 chords between samples every 0.05; the 1.01 bound lets the float sum that
			// lands near 1.0 still run, and solveForOffset clamps any overshoot to the end point.
			float segmentLength = 0.0f;
			Vector3 current = solveForOffset(0.0f), next = new Vector3();
			for (float i=0.05f; i < 1.01f; i += 0.05f) {
				solveForOffset(i, next);
				segmentLength += Vector3.distanceBetween(current, next);
				current.set(next);
			}
			length = segmentLength;
		} else {
			length = splitLength;
		}
	}
	
	private void setSplits() {
		// Each piece runs from the midpoint before its control point to the midpoint after it,
		// with the first piece starting at start and the last ending at end. For example, controls
		// B0, B1, B2 give start to mid(B0,B1), then mid(B0,B1) to mid(B1,B2), then mid(B1,B2) to
		// end. Because each midpoint lies on the line between its two control points, neighbouring
		// pieces meet with tangents in the same direction.
		if (beziers.length >= 2) {
			splitCurvedPaths = new CurvedPath[beziers.length];
			splitLengths = new float[beziers.length];
			splitLength = 0.0f;
			Vector3 splitEnd;
			
			for (int i=0; i < splitCurvedPaths.length-1; i++) {
				
				splitEnd = new Vector3(beziers[i+1]);
				splitEnd.subtract(beziers[i]);
				splitEnd.multiply(0.5f);
				splitEnd.add(beziers[i]);
				
				if (i == 0) {
					splitLengths[i] = 0.0f;
					splitCurvedPaths[i] = new CurvedPath(start, splitEnd, beziers[i]);
				} else {
					// The piece's start distance is recorded before its own length is added.
					splitLengths[i] = splitLength;
					// Starting at the previous piece's end keeps the chain connected; CurvedPath
					// copies the vector it is given.
					splitCurvedPaths[i] = new CurvedPath(splitCurvedPaths[i-1].getEnd(), splitEnd, beziers[i]);
				}
				
				splitLength += splitCurvedPaths[i].getLength();
			}
			
			splitLengths[splitLengths.length-1] = splitLength;
			// The last piece needs end, so it is built after the loop; splitLengths was sized to
			// hold its start too.
			splitCurvedPaths[splitCurvedPaths.length-1] = new CurvedPath(splitCurvedPaths[splitCurvedPaths.length-2].getEnd(), end, beziers[beziers.length-1]);
			splitLength += splitCurvedPaths[splitCurvedPaths.length-1].getLength();
		}
		else if (beziers.length == 1) {
			// With one control point, splitLengths stays null, because curveBezierFast takes its
			// own branch here and never reads it.
			splitCurvedPaths = new CurvedPath[1];
			splitCurvedPaths[0] = new CurvedPath(start, end, beziers[0]);
			splitLength = splitCurvedPaths[0].getLength();
		}
	}
}
