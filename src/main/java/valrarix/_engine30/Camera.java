package valrarix._engine30;

/**
 * Holds an orthographic or perspective lens and a look-at pose. Matrices are rebuilt only when
 * read after a change; setters only set dirty flags. rmNeedsUpdate is set on every change, and
 * nothing here clears it.
 */
public class Camera {
	// MODE
	public static final int MODE_ORTHO = 0;
	public static final int MODE_PERSPECTIVE = 1;
	private int camMode;

	// MATRIX
	private final Matrix4 matProject;
	private final Matrix4 matCamera;
	private final Matrix4 matProjCamera;
	private boolean matProjectDirty;
	private boolean matCameraDirty;

	// PROJECTION
	private float aspectRatio;
	// Field of view
	private float perFovY;			// Vertical field of view angle; the horizontal one follows from the aspect ratio.
	private float perNearClip;		// Near clipping distance
	private float perFarClip;		// Far clipping distance
	private float orthoLeft, orthoRight, orthoBottom, orthoTop, orthoNear, orthoFar;

	// POSITION
	private final Vector3 posOrigin;		// Camera location;  {x, y, z}
	private final Vector3 posLookAt;		// Point you're looking at;  {x, y, z}
	private final Vector3 up;				// Which direction is up from you. {x, y, z}
	
	private final Vector3 viewDirection;	// Vector pointing in the direction the camera is facing
	private boolean viewDirectionDirty;		// Flag viewDirection as dirty (needs to be recalculated)
	
	// Alert others this camera's matrices has been updated
	protected boolean rmNeedsUpdate;
	
	public Camera(int cameraMode) {
		// MATRIX
		matProject = new Matrix4();
		matCamera = new Matrix4();
		matProjCamera = new Matrix4();
		matProjectDirty = true;
		matCameraDirty = true;
		
		// CAMERA MODE
		camMode = MODE_ORTHO;
		perFovY = 60.0f;													// Vertical field of view angle
		perNearClip = 1.0f;
		perFarClip = 1000.0f;
		// 0.5625 = 9/16, a screen taller than it is wide.
		aspectRatio = 0.5625f;												// Aspect ratio == Width / Height
		orthoLeft = -1.0f;
		orthoRight = 1.0f;
		orthoBottom = -1.0f;
		orthoTop = 1.0f;
		orthoNear = 0.0f;
		orthoFar = 1.0f;
		
		// POSITION
		posOrigin = new Vector3(0.0f, 0.0f, 0.0f);							// Camera position
		// By default the camera looks from the origin along +Y, with +Z up.
		posLookAt = new Vector3(0.0f, 1.0f, 0.0f);							// What you're looking at (orientation)
		up = new Vector3(0.0f, 0.0f, 1.0f);									// Which direction is up 
		
		viewDirection = new Vector3();										// Pointing in the direction the camera is facing
		viewDirectionDirty = true;
		
		// SET
		setMode(cameraMode);
	}
	
	
	/*
	 * 	Static Helper Functions	(camera calculation helpers)
	 */
	
	public static float fovCircularToVertical(float fovCircular, float aspectRatio) {
		// fovCircular spans the longer screen side: it is horizontal when the screen is wider than
		// tall and vertical otherwise. Angles are in degrees. Example: 90 at aspect 2 gives a
		// vertical fov of 2*atan(0.5), about 53.1.
		if (aspectRatio > 1.0f)
			return fovHorizontalToVertical(fovCircular, aspectRatio);
		else
			return fovCircular;
	}
	
	public static float fovCircularToHorizontal(float fovCircular, float aspectRatio) {
		if (aspectRatio < 1.0f)
			return fovVerticalToHorizontal(fovCircular, aspectRatio);
		else
			return fovCircular;
	}
	
	// Convert horizontal field of view to vertical field of view by (horizontal field of view, aspect ratio w/h).
	public static float fovHorizontalToVertical(float fovHorizontal, float aspectRatio) {
		// Get half fovHorizontal, get tangent of half fovHorizontal, then divide by aspect ratio: ratioHeight = ratioWidth / aspectRatio.
		// Get tan inverse to find the 'other' half fovVertical and convert to degrees: fovVerticalHalf = degrees(arctan(ratioHeight)).
		double fovVerticalHalf = Math.toDegrees(Math.atan(Math.tan(Math.toRadians(fovHorizontal / 2.0f))/aspectRatio));
		// Example: 90 horizontal at 16/9 gives tan 45 / 1.778 = 0.5625, and atan of that is about
		// 29.4, so about 58.7 vertical.
		return (float)(fovVerticalHalf * 2.0f);
	}
	
	// Convert vertical field of view to horizontal field of view by (vertical field of view, aspect ratio w/h).
	public static float fovVerticalToHorizontal(float fovVertical, float aspectRatio) {
		// Get half fovVertical, get tangent of half fovVertical, then multiply by aspect ratio: ratioWidth = ratioHeight * aspectRatio.
		// Get tan inverse to find the 'other' half fovHorizontal and convert to degrees: fovHorizontalHalf = degrees(arctan(ratioWidth)).
		double fovHorizontalHalf = Math.toDegrees(Math.atan(aspectRatio*Math.tan(Math.toRadians(fovVertical / 2.0f))));
		return (float)(fovHorizontalHalf * 2.0f);
	}
	
	public static float fovSizeAtDistance(float fov, float distance) {
		// Width or height covered at a distance: 90 degrees at distance 10 covers 20.
		return 2.0f*(float)Math.tan(Math.toRadians(fov/2.0f))*distance;
	}
	
	public static float fovDistanceForSize(float fov, float size) {
		return size/(2.0f*(float)Math.tan(Math.toRadians(fov/2.0f)));		// distance = size / (2 * tan(fov/2))
	}
	
	public static float fovForSizeAtDistance(float size, float distance) {
		// Inverse of fovSizeAtDistance: size 20 at distance 10 gives 90 degrees.
		return 2.0f*(float)Math.toDegrees(Math.atan((size/2.0)/distance));
	}
	
	
	
	/*
	 * 	Camera Functions
	 */
	
	// Reset camera to origin {0,0,0}, looking along the +Z axis {0,0,1}, with up vector {0,-1,0}
	public void setIdentity() {
		// The mode is left as is; in MODE_PERSPECTIVE these ortho values are stored but unused.
		setLensOrtho(-1, 1, 1, -1, -1, 1);
		setPositionAndLook(0,0,0, 0,0,1, 0,-1,0);
	}
	
	// Switch between MODE_ORTHO and MODE_PERSPECTIVE. ORTHO = orthographical projection, PERSPECTIVE = perspective projection.
	public void setMode(int cameraMode) {
		// Any value other than MODE_ORTHO builds a perspective projection.
		camMode = cameraMode;
		matCameraDirty = true;
		matProjectDirty = true;
		viewDirectionDirty = true;
		rmNeedsUpdate = true;
	}
	
	// Set the camera's matrix (will cancel existing changes)
	public void setMatCamera(Matrix4 newMatCamera) {
		matCamera.set(newMatCamera);
		// This matrix stays until a pose setter or setMode flags it dirty, after which lookAt
		// replaces it.
		matCameraDirty = false;		// Override auto-calculations
		rmNeedsUpdate = true;
		// Rebuilt now; if the projection is still dirty, its refresh redoes this product.
		Matrix4.matrixMultiply(matProjCamera, matProject, matCamera);
	}
	
	// Set the projection matrix (shouldn't need to be used unless you want to manually plug in a matrix)
	public void setMatProject(Matrix4 newMatProject) {
		matProject.set(newMatProject);
		matProjectDirty = false;	// Override auto-calculations
		rmNeedsUpdate = true;
		Matrix4.matrixMultiply(matProjCamera, matProject, matCamera);
	}
	
	// Set the camera's position (x,y,z).
	public void setPosition(float eyeX, float eyeY, float eyeZ) {
		// Exact float comparison, so repeating the same values leaves the caches valid.
		if (posOrigin.x != eyeX || posOrigin.y != eyeY || posOrigin.z != eyeZ) {
			posOrigin.x = eyeX;
			posOrigin.y = eyeY;
			posOrigin.z = eyeZ;
			matCameraDirty = true;
			viewDirectionDirty = true;
			rmNeedsUpdate = true;
		}
	}
	
	// Set what the camera is looking at.
	public void setLook(float lookX, float lookY, float lookZ) {
		if (posLookAt.x != lookX || posLookAt.y != lookY || posLookAt.z != lookZ) {
			posLookAt.x = lookX;
			posLookAt.y = lookY;
			posLookAt.z = lookZ;
			matCameraDirty = true;
			viewDirectionDirty = true;
			rmNeedsUpdate = true;
		}
	}
	
	// Set the camera's 'up' direction (default: x=0, y=0, z=1)
	public void setUp(float upX, float upY, float upZ) {
		if (up.x != upX || up.y != upY || up.z != upZ) {
			up.x = upX;
			up.y = upY;
			up.z = upZ;
			// viewDirection depends only on position and look, so a new up vector does not dirty
			// it.
			matCameraDirty = true;
			rmNeedsUpdate = true;
		}
	}
	
	// Set all position variables for camera
	public void setPositionAndLook(float eyeX, float eyeY, float eyeZ, float lookX, float lookY, float lookZ, float upX, float upY, float upZ) {
		if (posOrigin.x != eyeX || posOrigin.y != eyeY || posOrigin.z != eyeZ || posLookAt.x != lookX || posLookAt.y != lookY || posLookAt.z != lookZ || up.x != upX || up.y != upY || up.z != upZ) {
			posOrigin.x = eyeX;
			posOrigin.y = eyeY;
			posOrigin.z = eyeZ;
			posLookAt.x = lookX;
			posLookAt.y = lookY;
			posLookAt.z = lookZ;
			up.x = upX;
			up.y = upY;
			up.z = upZ;
			matCameraDirty = true;
			viewDirectionDirty = true;
			rmNeedsUpdate = true;
		}
	}
	
	// Set orthographical information (left, right, bottom, top, near plane distance, far plane distance)
	public void setLensOrtho(float minX, float maxX, float minY, float maxY, float minZ, float maxZ) {
		if (minX != orthoLeft || maxX != orthoRight || minY != orthoBottom || maxY != orthoTop || minZ != orthoNear || maxZ != orthoFar) {
			matProjectDirty = true;
			rmNeedsUpdate = true;
			orthoLeft = minX;
			orthoRight = maxX;
			orthoBottom = minY;
			orthoTop = maxY;
			orthoNear = minZ;
			orthoFar = maxZ;
		}
	}
	
	// Set perspective information (vertical field of view, near clip distance, far clip distance)
	public void setLensPerspective(float aFovY, float aNearClipDist, float aFarClipDist) {
		if (perFovY != aFovY || perNearClip != aNearClipDist || perFarClip != aFarClipDist) {
			matProjectDirty = true;
			rmNeedsUpdate = true;
			perFovY = aFovY;
			perNearClip = aNearClipDist;
			perFarClip = aFarClipDist;
		}
	}
	
	public void setAspectRatio(float aAspectRatio) {
		if (aspectRatio != aAspectRatio) {
			matProjectDirty = true;
			rmNeedsUpdate = true;
			aspectRatio = aAspectRatio;
		}
	}
	
	// Copy an existing camera's content into this camera.
	public void copyExistingCamera(Camera c) {
		// Only the active mode's lens is copied; the other mode's values stay as they were. A
		// matrix given to c by setMatCamera is not carried over, because the view is rebuilt from
		// c's position, look and up.
		setMode(c.camMode);
		if (c.camMode == MODE_ORTHO)
			setLensOrtho(c.orthoLeft, c.orthoRight, c.orthoBottom, c.orthoTop, c.orthoNear, c.orthoFar);
		else
			setLensPerspective(c.perFovY, c.perNearClip, c.perFarClip);
		setPositionAndLook(c.posOrigin.x, c.posOrigin.y, c.posOrigin.z, c.posLookAt.x, c.posLookAt.y, c.posLookAt.z, c.up.x, c.up.y, c.up.z);
		setAspectRatio(c.aspectRatio);
	}
	
	
	
	/*
	 * 	Getters
	 */
	
	public Vector3 getPosition() { return posOrigin; }

	
	/**
	 * The getters return the live vectors. Changing them directly skips the dirty flags, so use
	 * the setters.
	 */
	public Vector3 getLook() { return posLookAt; }

	
	public Vector3 getUp() { return up; }
	
	
	/**
	 * Cached unit vector from position toward look, recomputed only after position or look
	 * changes.
	 */
	public Vector3 getDirection() {
		if (viewDirectionDirty) {
			viewDirection.set(posLookAt);
			viewDirection.subtract(posOrigin);
			viewDirection.normalize();
			viewDirectionDirty = false;
		}
		return viewDirection;
	}
	
	
	// Returns the view matrix
	public Matrix4 getMatCamera() {
		// Refreshing here also rebuilds matProjCamera from the current projection, which may still
		// be stale; getMatProjCamera refreshes both.
		if (matCameraDirty)
			refreshMatCamera();
		return matCamera;
	}

	
	// Returns the projection matrix
	public Matrix4 getMatProjection() {
		if (matProjectDirty)
			refreshMatProjection();
		return matProject;
	}
	
	
	// Returns the combined projection matrix
	public Matrix4 getMatProjCamera() {
		// Each refresh recomputes the product last, so after both run it uses fresh projection and
		// view.
		if (matCameraDirty)
			refreshMatCamera();
		if (matProjectDirty)
			refreshMatProjection();
		return matProjCamera;
	}
	
	
	private void refreshMatProjection() {
		if (camMode == MODE_ORTHO) {
			// Calculate orthoMatrix
			matProject.matrixOrtho(orthoLeft, orthoRight, orthoBottom, orthoTop, orthoNear, orthoFar);
		} else {
			// Calculate perspective
			matProject.matrixPerspective(perFovY, aspectRatio, perNearClip, perFarClip);
		}
		// Product order is projection × view.
		Matrix4.matrixMultiply(matProjCamera, matProject, matCamera);
		matProjectDirty = false;
	}
	
	
	private void refreshMatCamera() {
		matCamera.lookAt(posOrigin.x,posOrigin.y,posOrigin.z, posLookAt.x,posLookAt.y,posLookAt.z, up.x,up.y,up.z);
		Matrix4.matrixMultiply(matProjCamera, matProject, matCamera);
		matCameraDirty = false;
	}
}
