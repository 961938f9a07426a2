package valrarix._engine30;

import java.util.ArrayList;

/**
 * Spawns particles around an origin given at render time, ages them and draws each as one mesh
 * with its own colour and scale. Subclasses set the fields in their constructor and shape each
 * particle in particleSetup.
 */
public class ParticleSystem
{
	public String meshName;
	public String texName;
	/**
	 * Particles per second; each spawn draws its rate from spawnRate +- spawnRateVariance.
	 */
	public float spawnRate = 0f;
	public float spawnRateVariance = 0f;
	/**
	 * Colours over a particle's life, spread evenly from birth to death and interpolated between.
	 */
	public Vector4[] colorGraph;
	/**
	 * Half extents of the box around the origin particles spawn in; the sign does not matter.
	 */
	public float spawnRangeX = 0f;
	public float spawnRangeY = 0f;
	public float spawnRangeZ = 0f;

	protected final ArrayList<Particle> particles = new ArrayList<Particle>();
	// Dead particles are set up again rather than allocated anew every spawn.
	private final ArrayList<Particle> freeParticles = new ArrayList<Particle>();
	private float nextSpawn = 0f;

	// All on until setUsageFlags has looked, so a system that never calls it still animates.
	private boolean usesColorGraph = true;
	private boolean usesScale = true;
	private boolean usesVelocity = true;

	private static final Vector4 WHITE = new Vector4(1f, 1f, 1f, 1f);

	public class Particle
	{
		/**
		 * The velocity goes from startVelocity to destVelocity over the lifetime; _velocity is
		 * the current one, which subclasses may steer.
		 */
		public Vector3 startVelocity = new Vector3();
		public Vector3 destVelocity = new Vector3();
		public Vector3 _velocity = new Vector3();
		public float lifetime = 1f;
		public Vector3 startScale = new Vector3(1f, 1f, 1f);
		public Vector3 destScale = new Vector3(1f, 1f, 1f);
		/**
		 * Relative to the origin the system is drawn at.
		 */
		public Vector3 position = new Vector3();
		public Vector3 scale = new Vector3(1f, 1f, 1f);
		public Vector4 color = new Vector4(1f, 1f, 1f, 1f);
		public float age = 0f;

		public Particle()
		{
		}

		/**
		 * Returns false once the particle has outlived its lifetime.
		 */
		public boolean update(float timeDelta)
		{
			float t;

			age += timeDelta;
			if(age >= lifetime) return false;
			t = age / lifetime;

			if(usesVelocity)
			{
				// Added as a change rather than set, so a subclass's steering of _velocity stays.
				float f = timeDelta / lifetime;
				_velocity.x += (destVelocity.x - startVelocity.x) * f;
				_velocity.y += (destVelocity.y - startVelocity.y) * f;
				_velocity.z += (destVelocity.z - startVelocity.z) * f;
			}
			position.x += _velocity.x * timeDelta;
			position.y += _velocity.y * timeDelta;
			position.z += _velocity.z * timeDelta;

			if(usesScale)
			{
				scale.x = startScale.x + (destScale.x - startScale.x) * t;
				scale.y = startScale.y + (destScale.y - startScale.y) * t;
				scale.z = startScale.z + (destScale.z - startScale.z) * t;
			}
			if(usesColorGraph) sampleColor(t, color);
			return true;
		}
	}

	public Particle newParticle()
	{
		return new Particle();
	}

	public void particleSetup(Particle particle)
	{
		particle.position.set(GlobalRand.floatRange(-spawnRangeX, spawnRangeX),
				GlobalRand.floatRange(-spawnRangeY, spawnRangeY),
				GlobalRand.floatRange(-spawnRangeZ, spawnRangeZ));
		particle.age = 0f;
	}

	/**
	 * Notes which changes over a particle's life the system uses, so Particle.update skips the
	 * others. Called from particleSetup once a particle is shaped: the new particle is in the list
	 * by then, and the live ones are looked at too.
	 */
	public void setUsageFlags()
	{
		Particle p;

		usesColorGraph = false;
		if(colorGraph != null)
		{
			for(int i = 1; i < colorGraph.length; i++)
			{
				if(!sameColor(colorGraph[i], colorGraph[0])) usesColorGraph = true;
			}
		}
		usesScale = false;
		usesVelocity = false;
		for(int i = 0; i < particles.size(); i++)
		{
			p = particles.get(i);
			if(!sameVector(p.startScale, p.destScale)) usesScale = true;
			if(!sameVector(p.startVelocity, p.destVelocity)) usesVelocity = true;
		}
	}

	public void update(float timeDelta)
	{
		Particle p;
		float rate;

		for(int i = particles.size() - 1; i >= 0; i--)
		{
			p = particles.get(i);
			if(!p.update(timeDelta))
			{
				particles.remove(i);
				freeParticles.add(p);
			}
		}

		nextSpawn -= timeDelta;
		while(nextSpawn <= 0f)
		{
			rate = spawnRate + GlobalRand.floatRange(-spawnRateVariance, spawnRateVariance);
			if(rate > 0f)
			{
				spawn();
				nextSpawn += 1f / rate;
			}
			else
			{
				// A drawn rate at or below zero spawns nothing for a second.
				nextSpawn += 1f;
			}
		}
	}

	private void spawn()
	{
		Particle p;

		if(freeParticles.isEmpty()) p = newParticle();
		else p = freeParticles.remove(freeParticles.size() - 1);
		// Added before the setup so setUsageFlags, called from it, sees the new particle.
		particles.add(p);
		particleSetup(p);
		// The subclass's setup has chosen the start values by now; begin the life at them.
		p._velocity.set(p.startVelocity);
		p.scale.set(p.startScale);
		sampleColor(0f, p.color);
	}

	// amount 0..1 over the graph: the two neighbouring entries, mixed.
	private void sampleColor(float amount, Vector4 dest)
	{
		float f;
		int i;

		if(colorGraph == null || colorGraph.length == 0)
		{
			dest.set(WHITE);
			return;
		}
		f = amount * (colorGraph.length - 1);
		i = (int)f;
		if(i >= colorGraph.length - 1) dest.set(colorGraph[colorGraph.length - 1]);
		else Vector4.mix(dest, colorGraph[i], colorGraph[i + 1], f - i);
	}

	private static boolean sameColor(Vector4 a, Vector4 b)
	{
		return a.x == b.x && a.y == b.y && a.z == b.z && a.a == b.a;
	}

	private static boolean sameVector(Vector3 a, Vector3 b)
	{
		return a.x == b.x && a.y == b.y && a.z == b.z;
	}

	public void render(RenderManager rm, Vector3 origin)
	{
		ShaderProgram prog;
		Mesh mesh;
		Particle p;

		renderStart(rm);
		prog = rm.shaderManager.getProgram("p_basic");
		rm.bind(prog);
		prog.setSample(15, 0);
		rm.texManager.bindTextureID(texName);
		mesh = rm.meshManager.getMeshByName(meshName);
		for(int i = 0; i < particles.size(); i++)
		{
			p = particles.get(i);
			rm.matModelIdentity();
			rm.matModelTranslate(origin.x + p.position.x, origin.y + p.position.y, origin.z + p.position.z);
			rm.matModelScale(p.scale.x, p.scale.y, p.scale.z);
			prog.setUniform(42, p.color);
			rm.render(mesh);
		}
		renderEnd(rm);
	}

	/**
	 * Hook for the GL state the particles need, before any is drawn.
	 */
	public void renderStart(RenderManager rm)
	{
	}

	/**
	 * Hook to undo what renderStart set.
	 */
	public void renderEnd(RenderManager rm)
	{
	}
}
