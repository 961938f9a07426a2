/*
 * Keeps the current GL program, the current framebuffer and a model matrix, and derives the
 * model-view-projection, model-view and inverse matrices from it only when needed. Each derived
 * matrix is cached behind a dirty flag, and the camera's rmNeedsUpdate flag is shared with this
 * class and cleared here once the model-view-projection is rebuilt. The draw calls go through
 * bindTransforms, which uploads the matrices to fixed uniform slots of the bound program and then
 * hands the mesh that program. A camera must be set with setCamera and a program bound with bind
 * before any draw or matrix query.
 */
package valrarix._engine30;

public final class RenderManager
{
	public final MeshManager meshManager = new MeshManager();
	public final TextureManager texManager = new TextureManager();
	public final ShaderManager shaderManager = new ShaderManager();
	/**
	 * Set on the first bindFrameBuffer call from the renderer string; when true, the color buffer
	 * is added to the clear whenever the caller allows it.
	 */
	private boolean perfClearColorOnFBOBind;
	
	private Camera                          camera=null;
	
	private final Matrix4                   tMatModel = new Matrix4();
	/**
	 * Model edits raise all four flags; tMatModelDirty guards only tMatModelViewProj, while the
	 * other three each guard their own matrix.
	 */
	private boolean                         tMatModelDirty = true;
	final Matrix4                   tMatModelInverse = new Matrix4();
	private boolean                         tMatModelInverseDirty = true;
	
	final Matrix4                   tMatModelView = new Matrix4();
	private boolean                         tMatModelViewDirty = true;
	final Matrix4                   tMatModelViewInverse = new Matrix4();
	private boolean                         tMatModelViewInverseDirty = true;
	
	/**
	 * Has no flag of its own: it is stale whenever tMatModelDirty or the camera's rmNeedsUpdate is
	 * set.
	 */
	final Matrix4                   tMatModelViewProj = new Matrix4();
	
	/**
	 * Stays null until the first bindFrameBuffer, so it also marks whether the renderer string has
	 * been read yet.
	 */
	String deviceName;
	
	private ShaderProgram program = null;
	
	private final BaseRenderer owner;
	
	/*===========================
    State
    ===========================*/
	
	public void bind(ShaderProgram prog)
	{
		// Binding the same program again skips the redundant glUseProgram; passing null unbinds
		// the current one and selects program 0.
		if (prog == program) {	// Program not changed
			return;
		}
		if (program != null)
		{
			program.unbind();
		}
		
		program = prog;
		GL20.gl.glUseProgram( (program == null) ? 0 : program.getID() );
	}
	
	public ShaderProgram program()
	{
		return program;
	}
	
	/*===========================
    Construction / Destruction
    ===========================*/
	public RenderManager(BaseRenderer owner) {
		this.owner = owner;
	}
	
	/*===========================
    Rendering of primitives
    ===========================*/
	
	public void render(Mesh mesh)
	{
		// Uniforms are brought up to date for the bound program before the mesh draws with it; the
		// other draw calls do the same.
		bindTransforms();
		mesh.render(program);
	}
	
	public void renderSkinned(Mesh mesh, AnimPlayer ap) {
		bindTransforms();
		mesh.renderSkinned(program, ap);
	}
	
	public void renderFrame(Mesh mesh, int frameNum) {
		bindTransforms();
		mesh.renderFrame(program, frameNum);
	}
	
	public void renderFrameBlend(Mesh mesh, int frameNum, int frameBlend, float blendAmount)
    {
	    bindTransforms();
	    mesh.renderFrameBlend(program, frameNum, frameBlend, blendAmount);
    }
	
	/**
	 * A null target selects the default framebuffer and the owner's surface size for the viewport;
	 * with no owner the viewport is left as it was. Example: clearMask GL_DEPTH_BUFFER_BIT with
	 * canClearColor true on an Adreno renderer clears depth and color.
	 */
	public void bindFrameBuffer( FrameBuffer target, int clearMask, boolean canClearColor )
	{
		if (target == null)
		{
			GL20.gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
			if (owner != null) {
				GL20.gl.glViewport(0, 0, owner.surfaceWidth(), owner.surfaceHeight());
			}
		}
		else
		{
			target.bind();
			GL20.gl.glViewport(0, 0, target.getWidth(), target.getHeight());
		}
		
		if (deviceName == null)
		{
			deviceName = GL20.gl.glGetString(GL20.GL_RENDERER);
			perfClearColorOnFBOBind = deviceName.contains("Adreno");	// Adreno renderers always get the color buffer cleared on bind when allowed
		}
		
		
		if (perfClearColorOnFBOBind && canClearColor) {
			clearMask |= GL20.GL_COLOR_BUFFER_BIT;
		}
		
		if (clearMask != 0)
		{
			// glClear honors the depth write mask, so a false mask left by earlier drawing would
			// make the depth clear do nothing.
			if ((clearMask & GL20.GL_DEPTH_BUFFER_BIT) != 0 ) {
				GL20.gl.glDepthMask(true); 
			}
			
			GL20.gl.glClear(clearMask);
		}
	}
	
	public void onContextChanged()
	{
		// Resources held by the managers belong to the old context and are dropped here.
		meshManager.unload();
		texManager.unload();
		shaderManager.unload();
		
		GL20.gl.enumerate();
	}
	
	/*===========================
    Matrix utility
    ===========================*/
	
	// Transform a vector by the model-view-projection matrix
	public void transformVec4(Vector4 dest, Vector4 vIn)
	{
		// Expects a camera to be set. Because the camera flag is cleared below, the model-view
		// flags are raised first; otherwise they would never learn of the camera change.
		if (camera.rmNeedsUpdate || tMatModelDirty) {
			// A camera change also changes the model-view and its inverse.
			tMatModelViewDirty |= camera.rmNeedsUpdate;
			tMatModelViewInverseDirty |= camera.rmNeedsUpdate;
			Matrix4 tMatProjView = camera.getMatProjCamera();
			Matrix4.matrixMultiply(tMatModelViewProj, tMatProjView, tMatModel);
			
			camera.rmNeedsUpdate = false;
			tMatModelDirty = false;
		}
		
		tMatModelViewProj.vec4Multiply(dest, vIn);
	}
	
	public Matrix4 getModelViewProj() {
		if (camera.rmNeedsUpdate || tMatModelDirty) {
			// A camera change also changes the model-view and its inverse.
			tMatModelViewDirty |= camera.rmNeedsUpdate;
			tMatModelViewInverseDirty |= camera.rmNeedsUpdate;
			Matrix4 tMatProjView = camera.getMatProjCamera();
			Matrix4.matrixMultiply(tMatModelViewProj, tMatProjView, tMatModel);
			
			camera.rmNeedsUpdate = false;
			tMatModelDirty = false;
		}
		
		return tMatModelViewProj;
	}
	
	/**
	 * Folds the camera change into the model-view flags without clearing it, so the next
	 * model-view-projection read still rebuilds.
	 */
	public Matrix4 getModelViewInverse() {
		// The camera flag is left set for the model-view-projection, which reads it too.
		tMatModelViewDirty |= camera.rmNeedsUpdate;
		tMatModelViewInverseDirty |= camera.rmNeedsUpdate;
		if (tMatModelViewInverseDirty) {
			if (tMatModelViewDirty) {
				Matrix4.matrixMultiply(tMatModelView, camera.getMatCamera(), tMatModel);
				tMatModelViewDirty = false;
			}
			Matrix4.invert(tMatModelViewInverse, tMatModelView);
			tMatModelViewInverseDirty = false;
		}
		
		return tMatModelViewInverse;
	}
	
	public Matrix4 getModelInverse() {
		// Depends only on the model matrix, so camera changes never make it stale.
		if (tMatModelInverseDirty) {
			Matrix4.invert(tMatModelInverse, tMatModel);
			tMatModelInverseDirty = false;
		}
		
		return tMatModelInverse;
	}
	
	/*===========================
    matModel functions
    ===========================*/
	
	public void matModelGet(Matrix4 mat) {
		mat.set(tMatModel);
	}
	
	public void matModelSet(Matrix4 mat) {
		// Every model edit marks all four derived matrices stale, even though a camera change only
		// affects three of them.
		tMatModel.set(mat);
		
		tMatModelDirty = true;
		tMatModelInverseDirty = true;
		
		tMatModelViewDirty = true;
		tMatModelViewInverseDirty = true;
	}
	
	public void matModelTranslate(float x, float y, float z) {
		tMatModel.translate(x, y, z);
		
		tMatModelDirty = true;
		tMatModelInverseDirty = true;
		
		tMatModelViewDirty = true;
		tMatModelViewInverseDirty = true;
	}
	
	public void matModelScale(float x, float y, float z) {
		tMatModel.scale(x, y, z);
		
		tMatModelDirty = true;
		tMatModelInverseDirty = true;
		
		tMatModelViewDirty = true;
		tMatModelViewInverseDirty = true;
	}
	
	public void matModelRotate(float a, float x, float y, float z) {
		tMatModel.rotate(a, x, y, z);
		
		tMatModelDirty = true;
		tMatModelInverseDirty = true;
		
		tMatModelViewDirty = true;
		tMatModelViewInverseDirty = true;
	}
	
	public void matModelCreateRotation(float a, float x, float y, float z) {
		tMatModel.createRotation(a, x, y, z);
		
		tMatModelDirty = true;
		tMatModelInverseDirty = true;
		
		tMatModelViewDirty = true;
		tMatModelViewInverseDirty = true;
	}
	
	public void matModelIdentity() {
		// Skipping an identity that is already set keeps the cached matrices valid.
		if (tMatModel.isIdentity() == false) {
			tMatModel.setIdentity();
			
			tMatModelDirty = true;
			tMatModelInverseDirty = true;
			
			tMatModelViewDirty = true;
			tMatModelViewInverseDirty = true;
		}
	}
	
	/*===========================
    Camera Related
    ===========================*/
	
	// Set the camera
	public void setCamera(Camera c)
	{
		camera = c;
		// Marked as changed even when the same camera object is set again, so the next read
		// rebuilds from its current matrices.
		camera.rmNeedsUpdate = true;
	}
	
	// Get the current camera
	public Camera getCamera()
	{
		return camera;
	}
	
	/*===========================
    ===========================*/
	
	public void bindTransforms()
	{
		// Without a camera nothing is uploaded; the mesh still draws with whatever uniforms the
		// program held.
		if (camera == null)
		{
			SysLog.writeD("ERROR: No Camera defined!");
			return;
		}
		
		Matrix4 tMatCamera = camera.getMatCamera();
		Matrix4 tMatProjection = camera.getMatProjection();
		
		//__________ Update Model-View-Projection
		if (camera.rmNeedsUpdate || tMatModelDirty) {
			// A camera change also changes the model-view and its inverse.
			tMatModelViewDirty |= camera.rmNeedsUpdate;
			tMatModelViewInverseDirty |= camera.rmNeedsUpdate;
			Matrix4 tMatProjView = camera.getMatProjCamera();
			Matrix4.matrixMultiply(tMatModelViewProj, tMatProjView, tMatModel);
			
			camera.rmNeedsUpdate = false;
			tMatModelDirty = false;
		}
		
		//__________  Grab tMatModelView (uniform 25)
		if (program.hasArgument(25))
		{
			if (tMatModelViewDirty) {
				Matrix4.matrixMultiply(tMatModelView, tMatCamera, tMatModel);
				
				tMatModelViewDirty = false;
			}
			
			program.setUniform(25, tMatModelView);
		}
		
		//__________  Grab tMatModelInverse (uniform 28)
		if (program.hasArgument(28))
		{
			if (tMatModelInverseDirty) {
				Matrix4.invert(tMatModelInverse, tMatModel);
				
				tMatModelInverseDirty = false;
			}
			
			program.setUniform(28, tMatModelInverse);
		}
		
		//__________  Grab tMatModelViewInverse (uniform 29)
		if (program.hasArgument(29))
		{
			if (tMatModelViewInverseDirty) {
				// Programs without uniform 25 leave the model-view to be brought up to date here.
				if (tMatModelViewDirty) {
					Matrix4.matrixMultiply(tMatModelView, tMatCamera, tMatModel);
					tMatModelViewDirty = false;
				}
				Matrix4.invert(tMatModelViewInverse, tMatModelView);
				
				tMatModelViewInverseDirty = false;
			}
			
			program.setUniform(29, tMatModelViewInverse);
		}
		
		//__________  Grab the uniforms: model, camera, projection, model-view-projection
		program.setUniform(23, tMatModel);
		program.setUniform(24, tMatCamera);
		program.setUniform(26, tMatProjection);
		program.setUniform(27, tMatModelViewProj);
	}
}
