package valrarix._engine30;

/**
 * A drawable object of the scene: one mesh, one texture, one shader, moved by its velocity.
 * Subclasses fill in the names in their constructor and hook extra uniforms in through
 * renderAdditions.
 */
public class Thing
{
	public String targetName;
	public String meshName;
	public String texName;
	public String shaderName;
	public Vector3 origin = new Vector3();
	public Vector3 velocity = new Vector3();
	public Vector3 scale = new Vector3(1f, 1f, 1f);
	public RenderAdditions renderAdditions;

	/**
	 * Set by delete(); ThingManager removes the thing at the end of its update, so a thing may
	 * delete itself in the middle of its own update.
	 */
	boolean deleted = false;

	/**
	 * Called after the shader and texture are bound and before the mesh is drawn, to set what
	 * else the shader needs.
	 */
	public interface RenderAdditions
	{
		public void renderAdditions(RenderManager rm, ShaderProgram sp);
	}

	public void update(float timeDelta)
	{
		origin.x += velocity.x * timeDelta;
		origin.y += velocity.y * timeDelta;
		origin.z += velocity.z * timeDelta;
	}

	public void render(RenderManager rm)
	{
		ShaderProgram prog;

		rm.matModelIdentity();
		rm.matModelTranslate(origin.x, origin.y, origin.z);
		rm.matModelScale(scale.x, scale.y, scale.z);

		prog = rm.shaderManager.getProgram(shaderName);
		rm.bind(prog);
		prog.setSample(15, 0);
		rm.texManager.bindTextureID(texName);
		if(renderAdditions != null) renderAdditions.renderAdditions(rm, prog);
		rm.render(rm.meshManager.getMeshByName(meshName));
	}

	public void delete()
	{
		deleted = true;
	}

	/**
	 * Runs once, when ThingManager has removed the deleted thing.
	 */
	public void onDelete()
	{
	}
}
