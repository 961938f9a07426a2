package valrarix.fireflies;

import valrarix._engine30.GL20;
import valrarix._engine30.GlobalRand;
import valrarix._engine30.ParticleSystem;
import valrarix._engine30.RenderManager;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;

public class ParticleFirefly extends ParticleSystem {
	Vector4 					color = new Vector4();
	
	public ParticleFirefly () {
		meshName = "particle_ff";
		texName = "firefly_lit";
		
		spawnRate = 3.0f;
		spawnRateVariance = 2.0f;
		
		// Set main color
		color = IsolatedRenderer.pref_firefly_color;
		
		// Set up color graph
		colorGraph = new Vector4[10];
		colorGraph[0] = new Vector4(0,0,0,0);
		colorGraph[1] = new Vector4(0,0,0,0);
		colorGraph[2] = new Vector4(color); // Peak
		colorGraph[3] = new Vector4(color); 
		colorGraph[4] = new Vector4(color);
		colorGraph[5] = new Vector4(color);
		colorGraph[6] = new Vector4(color); 
		// The tail halves and then quarters the color, e.g. (1, 0.8, 0, 1) becomes (0.5, 0.4, 0,
		// 0.5).
		colorGraph[7] = new Vector4(color.x * 0.5f, color.y * 0.5f, color.z * 0.5f, color.a * 0.5f); 
		colorGraph[8] = new Vector4(color.x * 0.25f, color.y * 0.25f, color.z * 0.25f, color.a * 0.25f);
		colorGraph[9] = new Vector4(0,0,0,0);
		
		spawnRangeX = 15.0f;
		spawnRangeY = 15.0f;
		spawnRangeZ = -5.0f;
	}
	
	public class FireflyParticle extends Particle {
		public final float FIREFLY_EXTENT_X = 10.0f;
		public final float FIREFLY_EXTENT_Z = 8.0f;
		/**
		 * Speed is picked once per particle, between 4 and 6.
		 */
		public float FIREFLY_SPEED = GlobalRand.floatRange(4.0f, 6.0f);
		public final float FIREFLY_ANGLE = 115; // Fastest angle the firefly can turn in degrees / second

		private Vector3 scratchVec = new Vector3();
		
		public FireflyParticle() {
			super();
			
			selectNewDestination(startVelocity, destVelocity);
		}	
		
		@Override
		public boolean update(float timeDelta) {
			boolean newDestination = moveTowardsDestination(timeDelta, _velocity, destVelocity, FIREFLY_SPEED);
			if( newDestination ) {
				selectNewDestination(_velocity, destVelocity);
			}
			
			return super.update(timeDelta);
		}
		
		// Returns true if destination reached, false otherwise.
		// Alters _velocity to move towards destVelocity.
		boolean moveTowardsDestination(float timeDelta, Vector3 currentVec, Vector3 destVec, float speed) {
			boolean reached = false;
			
			scratchVec.set(destVec);
			scratchVec.subtract(currentVec);
			
			// Anything closer than 10 units counts as reached, so the target is replaced before
			// the firefly overshoots it.
			if( scratchVec.magnitude() < 10.0f ) {
				reached = true;
			} else {
				scratchVec.normalize();
				scratchVec.multiply(speed);
							
				// Get the current rotation of the firefly compared to the destination rotation	
				float desVelAngle = Vector3.angleFrom2dVector( scratchVec.z, scratchVec.x);
				float curVelAngle = Vector3.angleFrom2dVector( _velocity.z, _velocity.x);
				
				float desChange = desVelAngle - curVelAngle;
				// The shorter way round: a change past 180 degrees turns the other way.
				if( desChange > 180.0f ) desChange -= 360.0f;
				else if( desChange < -180.0f ) desChange += 360.0f;
				
				// If desiration rotation is less then max allowed rotation change this frame
				if( Math.abs(desChange)  <= FIREFLY_ANGLE * timeDelta ) {
					_velocity.set(scratchVec);
				} else {
					// Move the current rotation towards the desired rotation
					// Modify the angle of rotation and change velocity direction
					if( desChange > 0.0f ) {
						curVelAngle += FIREFLY_ANGLE * timeDelta;
					} else {
						curVelAngle -= FIREFLY_ANGLE * timeDelta;
					}
					
					// Dividing by 57.2958 (180/pi) converts degrees to radians; at 90 degrees sin
					// is 1 and cos is 0, so the velocity points fully along X.
					float velX = speed * (float)Math.sin( curVelAngle / 57.29577951308232f );
					float velZ = speed * (float)Math.cos( curVelAngle / 57.29577951308232f );
					
					// A turning step always sets y to zero, so steered motion stays in the XZ
					// plane.
					_velocity.set(velX, 0, velZ);
				}
			}
			
			return reached;
		}
		
		// Picks a random destination within the firefly extents, keeping the current height
		public void selectNewDestination(Vector3 currentPos, Vector3 destPos) {
			// Pick next destination
			float destX, destY, destZ;
			
			destX = GlobalRand.floatRange(-FIREFLY_EXTENT_X, FIREFLY_EXTENT_X);
			destY = currentPos.y;
			destZ = GlobalRand.floatRange(-FIREFLY_EXTENT_Z, FIREFLY_EXTENT_Z);
			
			destVelocity.set(destX, destY, destZ);
			
		}
	}
	
	@Override
	public Particle newParticle() {
		return new FireflyParticle();
	}
	
	@Override
	public void particleSetup(Particle particle) {
		super.particleSetup(particle);
		
		// Randomize lifetime, scale and velocity
		particle.lifetime = GlobalRand.floatRange(5.0f, 25.0f);
		
		particle.startScale.set(1.0f);
		particle.destScale.set(GlobalRand.floatRange(1.5f, 3.5f));
		
		float xVel = GlobalRand.floatRange(5.65f, 7.65f);
		float yVel = 0.0f;
		float zVel = GlobalRand.floatRange(0.75f, 1.25f);
		
		boolean negXVal = GlobalRand.flipCoin();
		if( negXVal ) {
			xVel *= -1.0f;
		}
		
		particle.startVelocity.set(xVel, yVel, zVel);
		// Destination X is 2.5 times the start X, e.g. 6 becomes 15.
		particle.destVelocity.set(2.5f * xVel, yVel, zVel);
		
		setUsageFlags();
	}

	@Override 
	public void renderStart(RenderManager rm) {
		// Setup to render firefly particles
		GL20.gl.glDepthMask(false);
		
		GL20.gl.glEnable(GL20.GL_BLEND);
		// The source is added unscaled (GL_ONE), so colors in the graph act as premultiplied by
		// alpha.
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA); 		
	}
	
	@Override
	public void renderEnd(RenderManager rm) {
		GL20.gl.glDepthMask(true);
		GL20.gl.glDisable(GL20.GL_BLEND);
	}
	
}
