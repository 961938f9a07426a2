/*
 * Drives one glowing firefly that wanders between random destinations in a band around its spawn
 * point and blinks a tinted light sprite on and off. Each update counts down lightTimer and may
 * call checkLight. It then steers velocity toward destPos, with a capped turn rate, and picks a
 * new destination on arrival. render draws the body with depth writes off, then draws the light if
 * showLight is set. renderLight stores the fadeValue that the next checkLight reads, so the two
 * share that state across frames.
 */
package valrarix.fireflies;

import valrarix._engine30.GL20;
import valrarix._engine30.GlobalRand;
import valrarix._engine30.GlobalTime;
import valrarix._engine30.RenderManager;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.Thing;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

public class ThingFirefly extends Thing
{		
	public final float FIREFLY_EXTENT_X = 15f;
	public final float FIREFLY_EXTENT_Z = 3f;
	public float FIREFLY_SPEED = 0f;
	public final float FIREFLY_ANGLE = 75f;
	Vector3 destPos = new Vector3();
	float lightTimer = 0f;
	float ff_scale = 0f;
	Vector3 spawnOrigin = new Vector3();
	Vector4 color = new Vector4();
	
	public ThingFirefly(float aX, float aY, float aZ, Vector4 color)
	{
		targetName = "firefly";
		meshName = "firefly_body";
		texName = "firefly";
		shaderName = "simple";
		
		showLight = true;
		FIREFLY_SPEED = GlobalRand.floatRange(3f, 6f);
		lightTimer = GlobalRand.floatRange(10f, 15f);
		origin.set(aX, aY, aZ);
		spawnOrigin.set(origin);
		velocity = new Vector3();
		ff_scale = GlobalRand.floatRange(0.25f, 1.25f);
		scale.set(ff_scale, ff_scale, ff_scale);
		this.color.set(color);
		
		// This sets the initial target. spawnOrigin must be set first, because
		// selectNewDestination spreads destinations around it.
		selectNewDestination(origin, destPos);	
		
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
		super.render(rm);
		if(showLight) renderLight(rm);
	}
	
	@Override
	public void update(float timeDelta)
	{
		boolean newDestination;
		super.update(timeDelta);
		
		lightTimer -= timeDelta;
		if(lightTimer <= 0f) checkLight();
		
		newDestination = moveTowardsDestination(timeDelta, origin, destPos, FIREFLY_SPEED);
		if(newDestination) selectNewDestination(origin, destPos);
	}
	
	@Override
	public void onDelete() 
	{
		IsolatedRenderer.fireflySpawnDelay = 0f;
	}
		
	boolean moveTowardsDestination(float timeDelta, Vector3 currentVec, Vector3 destVec, float speed)
	{
		float magnitude;
		boolean arrived;
		float desVelAngle;
		float curVelAngle;
		float desChange;
		float velX;
		float velZ;
		
		scratchVec.set(destVec);
		scratchVec.subtract(currentVec);
		magnitude = scratchVec.magnitude();
		// Within 1 unit counts as arrived and velocity is kept as it is, so the new destination
		// picked by update is steered toward from the next frame.
		if(magnitude < 1f)
		{
			arrived = true;
		}
		else
		{
			arrived = false;
			if(magnitude >= 75f) delete();
			
			scratchVec.normalize();
			scratchVec.multiply(speed);
			
			// turn towards the destination by at most FIREFLY_ANGLE degrees per second
			desVelAngle = Vector3.angleFrom2dVector(scratchVec.z, scratchVec.x);
			curVelAngle = Vector3.angleFrom2dVector(velocity.z, velocity.x);
			desChange = desVelAngle - curVelAngle;
			// The shorter way round: a change past 180 degrees turns the other way.
			if(desChange > 180f) desChange -= 360f;
			else if(desChange < -180f) desChange += 360f;
			// The turn limit per frame is FIREFLY_ANGLE times timeDelta. At 75 degrees per second
			// and a 0.02 s frame that is 1.5 degrees, so a desired heading of 350 against a
			// current 10 (a change of -20 after wrapping) moves the heading to 8.5.
			if(Math.abs(desChange) <= FIREFLY_ANGLE * timeDelta)
			{
				velocity.set(scratchVec);
			}
			else
			{
				if(desChange > 0f) curVelAngle += FIREFLY_ANGLE * timeDelta;
				else curVelAngle -= FIREFLY_ANGLE * timeDelta;
				// This rebuilds a flat velocity of the same speed from the new heading. 57.295776
				// is degrees per radian; x takes the sine and z the cosine.
				velX = speed * (float)Math.sin(curVelAngle / 57.295776f);
				velZ = speed * (float)Math.cos(curVelAngle / 57.295776f);
				velocity.set(velX, 0f, velZ);
			}
		}
		return arrived;
		
	}
	
	public void selectNewDestination(Vector3 currentPos, Vector3 destPos)
	{
		float destX;
		float destY;
		float destZ;
		
		destX = GlobalRand.floatRange(-FIREFLY_EXTENT_X + spawnOrigin.x, FIREFLY_EXTENT_X + spawnOrigin.x);
		destY = currentPos.y;
		destZ = GlobalRand.floatRange(-FIREFLY_EXTENT_Z, FIREFLY_EXTENT_Z);
		destPos.set(destX, destY, destZ);
	}
	
	/**
	 * Field initializers run before the constructor body, so each firefly gets its own random
	 * pulse rate before it is ever rendered.
	 */
	float pulse = GlobalRand.floatRange(0.01f, 0.2f);
	Vector4 finalColor = new Vector4(0f,0f,0f,0f);
	Vector4 faded = new Vector4(0f,0f,0f,0f);
	float fadeValue = 0f;
	private Vector3 scratchVec = new Vector3();
	boolean showLight;
	
	private void checkLight()
	{
		// The light changes only while the last fade value is low. Turning it off resets
		// lightTimer to 3 to 10 seconds and fadeValue to 0, so the next check after that timer
		// always flips again. While the light stays on the timer is not reset, so the check
		// repeats every update.
		if(fadeValue <= 0.1f)
		{
			showLight = GlobalRand.flipCoin();
			if(!showLight)
			{
				lightTimer = 3f + GlobalRand.floatRange(0f, 7f);
				fadeValue = 0f;
			}
		}
	}
	
	public void renderLight(RenderManager rm)
	{		
		ShaderProgram prog;
		GL20.gl.glEnable(GL20.GL_BLEND); 
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		
		rm.matModelScale(ff_scale, ff_scale, ff_scale);
		prog = rm.shaderManager.getProgram("tint");
		rm.bind(prog);
		prog.setSample(15, 0);
		rm.texManager.bindTextureID("firefly");
		fadeValue = Math.abs(GlobalTime.waveSin(0f, 1f, 0f, pulse));
		Vector4.mix(finalColor, color, faded, fadeValue);
		prog.setUniform(42, finalColor);
		rm.render(rm.meshManager.getMeshByName("firefly_light"));
	}
}
