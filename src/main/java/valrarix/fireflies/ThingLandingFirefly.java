/*
 * Drives one firefly that flies to a landing spot, rests there and then leaves. The constructor
 * picks a landing tag index, and update steers toward the renderer's current position for that
 * tag. While landed it snaps to that position each frame; after the idle time it steers to an exit
 * point at z -10 and a random x. moveTowardsDestination shares landed, idleTimer and velocity with
 * update, and it turns faster than the wandering firefly.
 */
package valrarix.fireflies;

import valrarix._engine30.GL20;
import valrarix._engine30.GlobalRand;
import valrarix._engine30.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector3;

public class ThingLandingFirefly extends Thing
{
	public float FIREFLY_SPEED = 0f;
	public final float FIREFLY_ANGLE = 115f;
	private Vector3 landPos = new Vector3();
	private int randTagIndex = 0;
	private int numLandTags = 4;
	
	float exitX = 0f;
	float exitZ = 0f;
	
	private Vector3 exitPos = new Vector3();
	boolean landed = false;
	float idleTimer = 0f;
	Vector3 scratchPos = new Vector3();
	
	public ThingLandingFirefly(float aX, float aZ, Vector3[] landingPos)
	{
		targetName = "landingfirefly";
		meshName = "landing_firefly_body";
		texName = "landing_firefly";
		shaderName = "simple";
		
		FIREFLY_SPEED = GlobalRand.floatRange(2f, 3f);
		
		// The same index selects both the landingPos entry here and
		// IsolatedRenderer.modified_ff_landing_pos in update, so both arrays must hold an entry
		// for any index intRange returns.
		randTagIndex = GlobalRand.intRange(0, numLandTags);
		landPos.set(landingPos[randTagIndex]);

		origin.set(aX, landPos.y, aZ);
		velocity = new Vector3();
		exitX = GlobalRand.floatRange(-15f, 15f);
		
		exitZ = -10f;
		
		exitPos.set(exitX, landPos.y, exitZ);
		isExiting = false;
		
		renderAdditions = new RenderAdditions()
		{			
			@Override
			public void renderAdditions(RenderManager rm, ShaderProgram sp) 
			{
			}
		};
	}
	
	@Override
	public void render(RenderManager rm)
	{
		GL20.gl.glDepthMask(false);
		// Blending is off for the body and for both extra meshes, which are drawn with the same
		// texture.
		GL20.gl.glDisable(GL20.GL_BLEND);
		super.render(rm);
		renderExtras(rm);
	}
	
	public void renderExtras(RenderManager rm)
	{
		ShaderProgram prog = rm.shaderManager.getProgram("simple");
		rm.bind(prog);
		prog.setSample(15, 0);
	       
	    rm.texManager.bindTextureID(texName);
	    rm.render(rm.meshManager.getMeshByName("landing_firefly_shell"));
	    
	    rm.texManager.bindTextureID(texName);
	    rm.render(rm.meshManager.getMeshByName("landing_firefly_light"));
	}
	
	@Override
	public void update(float timeDelta)
	{
		super.update(timeDelta);
		if(landed)
		{
			// Snapping to the tag's current position each frame keeps a landed firefly on the spot
			// even if that position moves.
			origin.set(IsolatedRenderer.modified_ff_landing_pos[randTagIndex]);
			idleTimer -= timeDelta;
			if(idleTimer < 0f)
			{
				isExiting = true;
				landed = false;
			}
		}
		else
		{
			if(isExiting) scratchPos.set(exitPos);
			else scratchPos.set(IsolatedRenderer.modified_ff_landing_pos[randTagIndex]);
			moveTowardsDestination(isExiting, timeDelta, origin, scratchPos, FIREFLY_SPEED);
		}
	}
	private boolean isExiting;
	
	private void moveTowardsDestination(boolean isExiting, float timeDelta, Vector3 currentVec, Vector3 destVec, float speed)
	{
		float magnitude;
		float desVelAngle;
		float curVelAngle;
		float desChange;
		float velX;
		float velZ;
		
		scratchVec.set(destVec);
		scratchVec.subtract(currentVec);
		magnitude = scratchVec.magnitude();
		if(isExiting == false)
		{
			// slow down on approach and land once close enough
			if(magnitude < 1f)
			{
				// Speed shrinks with distance inside 1 unit: at speed 2.5 and 0.4 away it becomes
				// 1.0. Below 0.1 the firefly lands and rests for 2 to 7 seconds.
				speed *= magnitude;
				if(magnitude < 0.1f) 
				{
					landed = true;
					idleTimer = GlobalRand.floatRange(2f, 7f);
				}
			}
			if(magnitude > 50f) delete();
		}
		else
		{
			// While exiting, reaching the exit point or straying past 50 units removes the
			// firefly.
			if(magnitude < 0.1f || magnitude > 50f) delete();
		}
		
		scratchVec.normalize();
		scratchVec.multiply(speed);
		
		desVelAngle = Vector3.angleFrom2dVector(scratchVec.z, scratchVec.x);
		curVelAngle = Vector3.angleFrom2dVector(velocity.z, velocity.x);
		desChange = desVelAngle - curVelAngle;
		// The shorter way round: a change past 180 degrees turns the other way.
		if(desChange > 180f) desChange -= 360f;
		else if(desChange < -180f) desChange += 360f;
		if(Math.abs(desChange) <= FIREFLY_ANGLE * timeDelta)
		{
			velocity.set(scratchVec);
		}
		else
		{
			if(desChange > 0f) curVelAngle += FIREFLY_ANGLE * timeDelta;
			else curVelAngle -= FIREFLY_ANGLE * timeDelta;
			velX = speed * (float)Math.sin(curVelAngle / 57.295776f);
			velZ = speed * (float)Math.cos(curVelAngle / 57.295776f);
			velocity.set(velX, 0f, velZ);
		}
	}
	
	private Vector3 scratchVec = new Vector3();
}
