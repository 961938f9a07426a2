/*
 * Draws a night meadow: a sky and tree backdrop blended by time of day, swaying grass layers,
 * particle fireflies at fixed origins, and wandering firefly objects. Shared preferences supply
 * the tree texture, firefly count and colour, wind strength and four light colours. The
 * constructor loads them once, and the listener reloads all of them on any change. Each frame
 * advances the clock and refreshes the time-of-day schedule, re-renders the sky blend offscreen
 * only when flagged, eases the camera toward the scroll offset, then draws background, grass and
 * fireflies in that order. onContextChanged must run before drawing, because it creates the
 * shaders and the framebuffer that drawBackground binds.
 */
package valrarix.fireflies;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import valrarix._engine30.AppContext;
import valrarix._engine30.BaseRenderer;
import valrarix._engine30.Camera;
import valrarix._engine30.FrameBuffer;
import valrarix._engine30.GL20;
import valrarix._engine30.GlobalRand;
import valrarix._engine30.GlobalTime;
import valrarix._engine30.Mesh;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.ThingManager;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;
import valrarix._engine30.Vector4;
import valrarix.skymanager.TimeOfDay;

import java.util.Calendar;

public class IsolatedRenderer extends BaseRenderer implements SharedPreferences.OnSharedPreferenceChangeListener{

	static final float CAMERA_X_RANGE = 10.f; // camera potential parallax offset.
	static final float CAMERA_Y_POSITION = -10.f; // camera height
	static final float CAMERA_Z_POSITION = 00.f; // camera distance from scene

	/**
	 * Seconds elapsed this frame, copied from the clock at the start of onDrawFrame and passed to
	 * every per-frame update.
	 */
	private float timeDeltaS;
	/**
	 * Static, so all renderer instances share one spawn countdown, in seconds.
	 */
	static float fireflySpawnDelay = 3.0f;

	
	/**
	 * Light tint for the current time of day, written in updateTodBuffers and read by the
	 * background and grass shaders; static, so shared across instances.
	 */
	public final static Vector4 todColorFinal = new Vector4();
	static final int numLandTags = 4;
	/**
	 * Landing positions and their wind-shifted copies; the static block fills both arrays with
	 * vectors so later set calls never meet null.
	 */
	final static Vector3 ff_landing_pos[] = new Vector3[numLandTags];
	static Vector3 modified_ff_landing_pos[] = new Vector3[numLandTags];
	static{
	    for(int i=0; i<ff_landing_pos.length; i++)
	    	ff_landing_pos[i] = new Vector3();
	    for(int i=0; i<modified_ff_landing_pos.length; i++)
	    	modified_ff_landing_pos[i] = new Vector3();
	    // Created here because its declaration further down has no initializer; the one instance
	    // is shared by all renderers and passed to each new ThingFirefly.
	    pref_firefly_color = new Vector4();
	}
	/**
	 * Spawn bounds: maxX limits the x range near the viewer and is tripled for far spawns, and
	 * minZ is the z used for far spawns.
	 */
	private float maxX = 0.f+2.0f;
	private float minZ = -20.f;
	private ThingManager.CustomSortByY sortByY = new ThingManager.CustomSortByY() ;
	/**
	 * Upper limit on landing fireflies, compared with the manager's count in spawnLandingFirefly.
	 */
	private float numLandingFireflies = 3;
	float landingFFSpawnDelay = 5.0f;
	/**
	 * Both timers start at their full interval, so the first updateCalendar call recomputes
	 * location and time at once.
	 */
	private float lastPositionUpdate = POSITION_UPDATE_INTERVAL;
	private float lastCalendarUpdate = CALENDAR_UPDATE_INTERVAL;
	private final GlobalTime time = new GlobalTime();
	private TimeOfDay _tod = new TimeOfDay();
    private FrameBuffer fbBackground = null;
    /**
     * Sky texture names indexed by the TimeOfDay main and blend indices; four entries, like
     * pref_todColors, so those indices must stay in 0..3.
     */
    private String todBgTex[] = new String[]{
    		"nightsky4",
    		"nightsky1",
    		"nightsky2",
    		"nightsky3",
    	};
    private boolean todNeedsUpdate = true;
	boolean reloadAssets = false;
	boolean pref_superFastDay = Boolean.parseBoolean(AppContext.getResourceString("pref_superfastday_default"));
	
	/**
	 * cameraPersp views the scene; cameraRTT gets an identity matrix and is used only while
	 * rendering the sky blend into the framebuffer.
	 */
	private final Camera cameraPersp = new Camera(1);
	private final Camera cameraRTT = new Camera(0);
	/**
	 * Scroll offset from onOffsetsChanged; 0.5 maps to camera x 0 in updateCamera, so the camera
	 * starts centred.
	 */
	private float cameraOffsetDesired = 0.5f;
	Vector3 cameraPos = new Vector3(0,0,0);
	Vector3 desiredCameraPos = new Vector3(0,0,0);
	float parallaxOffset = 0.f;
	
	/**
	 * Fills the particle origins and default light colours before the first preference load,
	 * because todFromPrefs calls set on those colour vectors.
	 */
	public IsolatedRenderer(Context context) {
		super(context);
		// One origin per ParticleFirefly slot: slots 0-2 draw at every setting, slots 3-5 from
		// setting 1, and slots 6-9 only at setting 2.
		pf_origins_array[0] = new Vector3(0,80,-25.f);
		pf_origins_array[1] = new Vector3(10,80,-25.f);
		pf_origins_array[2] = new Vector3(-10,80,-25.f);
		pf_origins_array[3] = new Vector3(0,110,-50.f);
		pf_origins_array[4] = new Vector3(40,110,-50.f);
		pf_origins_array[5] = new Vector3(-40,150,-75.f);
		pf_origins_array[6] = new Vector3(75,150,-60.f);
		pf_origins_array[7] = new Vector3(-75,150,-60.f);
		pf_origins_array[8] = new Vector3(15,80,-30.f);
		pf_origins_array[9] = new Vector3(-25,110,-50.f);
		pref_todColors[0] = new Vector4(0.3f, 0.3f, 0.5f, 1);		// night blue
		pref_todColors[1] = new Vector4(1, 0.8f, 0.6f, 1);		// sunrise pink
		pref_todColors[2] = new Vector4(1, 1, 1, 1);				// early day white
		pref_todColors[3] = new Vector4(1, 0.75f, 0.43f, 1);		// sunset orange
		
		SharedPreferences prefs = context.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME,Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// The listener ignores the key, so this call with an empty key performs the full initial
		// load, including creating pfArray.
		this.onSharedPreferenceChanged(prefs, "");
	}
	String prefTrees;
	int prefFireflies;
	float prefWindspeed;
	@Override
	public synchronized void onSharedPreferenceChanged(SharedPreferences prefs,String key) {
		firefliesFromPrefs(prefs);
		treesFromPrefs(prefs);
		windSpeedFromPrefs(prefs);
		todFromPrefs(prefs);
	}
	private void treesFromPrefs(SharedPreferences prefs){
		prefTrees = prefs.getString("pref_trees", AppContext.getResourceString("pref_trees_default"));
	}
	private void firefliesFromPrefs(SharedPreferences prefs){
		// Empties the manager, so wandering fireflies respawn with the new colour and count.
		fireflyManager.clear();
		
		Resources res = context.getResources();
		String svalue = prefs.getString("pref_firefly_color", res.getString(R.string.pref_firefly_color_default));
		pref_firefly_color.set(svalue, 0.0f, 1.0f);
		
		initParticles();
		// A stored value that is not an integer makes parseInt throw; values other than 0, 1 or 2
		// give 15 in getNumFireflies but draw no particle fireflies.
		prefFireflies = Integer.parseInt(prefs.getString("pref_fireflies", res.getString(R.string.pref_fireflies_default)));
		fireflySpawnDelay = 0.0f; // respawn immediately after change
	}
	private void initParticles(){
		for(int i=0; i<pfArray.length; i++){
			pfArray[i] = new ParticleFirefly();
		}
	}
	
	private void windSpeedFromPrefs(SharedPreferences prefs){
		String svalue = prefs.getString("pref_windspeed", AppContext.getResourceString("pref_windspeed_default"));
		// Scales the stored speed by 0.2; a stored "5" gives a wind factor of 1.0.
		prefWindspeed = Float.parseFloat(svalue) * 0.2f;
	}
	private void todFromPrefs(SharedPreferences prefs){
		pref_superFastDay = prefs.getBoolean("pref_superfastday", Boolean.parseBoolean(AppContext.getResourceString("pref_superfastday_default")));
		String svalue = prefs.getString("pref_lightcolor1",AppContext.getResourceString("pref_lightcolor1_default"));
		pref_todColors[0].set(svalue, 0.0f, 1.0f);
		svalue = prefs.getString("pref_lightcolor2", AppContext.getResourceString("pref_lightcolor2_default"));
		pref_todColors[1].set(svalue, 0.0f, 1.0f);
		svalue = prefs.getString("pref_lightcolor3", AppContext.getResourceString("pref_lightcolor3_default"));
		pref_todColors[2].set(svalue, 0.0f, 1.0f);
		svalue = prefs.getString("pref_lightcolor4", AppContext.getResourceString("pref_lightcolor4_default"));
		pref_todColors[3].set(svalue, 0.0f, 1.0f);
		
		lastCalendarUpdate = CALENDAR_UPDATE_INTERVAL; // make sure our time of day is updated immediately
		lastPositionUpdate = POSITION_UPDATE_INTERVAL;
		// Forces updateTodBuffers to rebuild the background and colours with the new light colours
		// on the next frame.
		todNeedsUpdate = true;
	}
	
	/**
	 * Sky tint: the same mix as todColorFinal, then scaled by 1.5 in updateTodBuffers.
	 */
	Vector4 skyColorFinal = new Vector4();
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A destroyed renderer no longer follows the settings.
		context.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME,Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		lastCalendarUpdate = CALENDAR_UPDATE_INTERVAL; // make sure our time of day is updated immediately
		lastPositionUpdate = POSITION_UPDATE_INTERVAL;
	}
	
	@Override
	public float getRenderFrequencyMax(){
		// Reports 30 to the base class as the highest render frequency.
		return 30.0f;
	}
	@Override
	public void onTouch(float touchPosX, float touchPosY, int touchType) {
	}
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset) {
		// Stored only; updateCamera turns it into a camera target every frame.
		cameraOffsetDesired = xOffset;
	}
	@Override
	protected void onSizeChanged(){
		super.onSizeChanged();
	}
	
	@Override
	public void onDrawFrame() {
		time.updateTime();
		timeDeltaS = time.sTimeDelta;
		Utility.fpsTrack("fireflies", time.sTimeDeltaRaw);
		updateCalendar(timeDeltaS);
		// Must come before setCamera below, because the rebuild switches the render manager to
		// cameraRTT.
		updateTodBuffers();
		updateCamera(timeDeltaS);
		rm.setCamera(cameraPersp);
		// The depth mask must be on for glClear to clear the depth buffer.
		GL20.gl.glDepthMask(true);
		GL20.gl.glEnable(GL20.GL_DEPTH_TEST);
		GL20.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		drawBackground();
		drawGrass();
		drawParticleFireflies(timeDeltaS);
		// Spawning runs after the particle draw and before the manager update, so a new firefly is
		// updated and rendered in the same frame.
		spawnFirefly(timeDeltaS);
		fireflyManager.update(timeDeltaS);
		fireflyManager.render(rm);
	}
	
	public void drawBackground(){
		rm.matModelIdentity();
		ShaderProgram prog = rm.shaderManager.getProgram("background");
		rm.bind(prog);
		prog.setSample(SLOT_TEX_DIFFUSE, 0);
		// Texture unit 0 holds the offscreen sky blend and unit 1 holds the tree texture named by
		// the preference.
		fbBackground.bindColorTexture();
		prog.setSample(LOC_TEX_AMBIENT, 1);
		rm.texManager.bindTextureID(prefTrees);
		prog.setUniform(LOC_COLOR_A,todColorFinal);
		prog.setUniform(LOC_COLOR_B,skyColorFinal);
		// Shifts the backdrop with the camera: camera x 10 gives an offset of 0.025.
		prog.setUniform(SLOT_TEXMATRIX,parallaxOffset, 0.0f, 0.0f);
		rm.render(rm.meshManager.getMeshByName("bg_landscape"));
	}
	public void drawGrass(){
		// Grass draws with blending off; the third layer-position values are 12, 9, 8 and 6 for
		// the front meshes and 40 to 50 for the back ones.
		GL20.gl.glDisable(GL20.GL_BLEND);
		rm.matModelIdentity();
		float offset = 0;
		ShaderProgram prog = rm.shaderManager.getProgram("grass");
		rm.bind(prog);
		prog.setSample(SLOT_TEX_DIFFUSE, 0);
		rm.texManager.bindTextureID("grassblade");
		prog.setUniform(LOC_COLOR_A,todColorFinal);
		offset = GlobalTime.waveSin(time.sTimeElapsed, 3.0f, 5.0f, 2.0f, 0.03f );
		// Each layer has its own wave parameters and position, so the layers sway out of step.
		prog.setUniform(LOC_WIND_OFFSET, prefWindspeed * offset);
		prog.setUniform(LOC_LAYER_POS,0,0,12);
		rm.render(rm.meshManager.getMeshByName("grass"));
		offset = GlobalTime.waveSin(time.sTimeElapsed, 1.0f, 7.0f, 0.0f, 0.02f );
		prog.setUniform(LOC_WIND_OFFSET, prefWindspeed * offset);
		prog.setUniform(LOC_LAYER_POS,0,0,9);
		rm.render(rm.meshManager.getMeshByName("grass2"));
		offset = GlobalTime.waveSin(time.sTimeElapsed, 0.0f, 6.0f, 4.0f, 0.03f );
		prog.setUniform(LOC_WIND_OFFSET, prefWindspeed * offset);
		prog.setUniform(LOC_LAYER_POS,0,0,8);
		rm.render(rm.meshManager.getMeshByName("grass3"));
		offset = GlobalTime.waveSin(time.sTimeElapsed, 2.0f, 8.0f, 0.0f, 0.02f );
		prog.setUniform(LOC_WIND_OFFSET, prefWindspeed * offset);
		prog.setUniform(LOC_LAYER_POS,0,0,6);
		rm.render(rm.meshManager.getMeshByName("grass4"));

		offset = GlobalTime.waveSin(time.sTimeElapsed, 3.0f, 10.0f, 2.0f, 0.02f );
		prog.setUniform(LOC_WIND_OFFSET, prefWindspeed * offset);
		prog.setUniform(LOC_LAYER_POS,0,0,45);
		rm.render(rm.meshManager.getMeshByName("grass_back1"));
		offset = GlobalTime.waveSin(time.sTimeElapsed, 5.0f, 12.0f, 10.0f, 0.02f );
		prog.setUniform(LOC_WIND_OFFSET, prefWindspeed * offset);
		prog.setUniform(LOC_LAYER_POS,0,0,50);
		rm.render(rm.meshManager.getMeshByName("grass_back2"));
		offset = GlobalTime.waveSin(time.sTimeElapsed, 2.0f, 15.0f, 4.0f, 0.01f );
		prog.setUniform(LOC_WIND_OFFSET, prefWindspeed * offset);
		prog.setUniform(LOC_LAYER_POS,0,0,40);
		rm.render(rm.meshManager.getMeshByName("grass_back3"));
		offset = GlobalTime.waveSin(time.sTimeElapsed, 5.0f, 12.0f, 5.0f, 0.01f );
		prog.setUniform(LOC_WIND_OFFSET, prefWindspeed * offset);
		prog.setUniform(LOC_LAYER_POS,0,0,40);
		rm.render(rm.meshManager.getMeshByName("grass_back4"));
	}
	/**
	 * Maps setting 0 to 5, 1 to 10, and any other value to 15 wandering fireflies.
	 */
	private int getNumFireflies(int prefNumFireflies){
	    int numFireflies;
	    if(prefNumFireflies==0){
	    	numFireflies = 5;
	    }else if(prefNumFireflies==1){
	    	numFireflies = 10;
	    }else{
	    	numFireflies = 15;
	    }
	    return numFireflies;
	}
	/**
	 * Counts down and checks at most once every 5 seconds, adding one firefly if below the limit.
	 * With equal chance it spawns near (|x|≤2, y in -1..0, z -5) or far (|x|≤6, y 18..30, z -20).
	 */
	private void spawnFirefly(float timeDelta){
		fireflySpawnDelay -= timeDelta;
		if(fireflySpawnDelay > 0) return;
		// spawn dat ff ...
		if(fireflyManager.countByTargetname("firefly") < getNumFireflies(prefFireflies) ){
			float x = GlobalRand.floatRange(-maxX, maxX);
			float z = -5.0f;
			float y = GlobalRand.floatRange(0-1, 0);
			boolean getNewPos = GlobalRand.flipCoin();
			if( getNewPos ){
				y = GlobalRand.floatRange(18.f, 30.f);
				x = GlobalRand.floatRange(-maxX*3,maxX*3);
				z = minZ;
			}
			ThingFirefly tf = new ThingFirefly(x, y, z, pref_firefly_color);
			fireflyManager.add(tf);
		}
		// Re-sorts by y after every check, even when nothing was added, and then restarts the
		// countdown whatever the outcome.
		fireflyManager.sort(sortByY);
		fireflySpawnDelay = 5.0f;
	}
	/**
	 * Every 10 seconds adds one landing firefly at x in -20..20 and z -15 if fewer than
	 * numLandingFireflies exist, and gives it the wind-shifted landing positions.
	 */
	private void spawnLandingFirefly(float timeDelta){
		landingFFSpawnDelay -= timeDelta;
		if(landingFFSpawnDelay > 0) return;
		if(fireflyManager.countByTargetname("landingfirefly") < numLandingFireflies){
			float x = GlobalRand.floatRange(-20.0f, 20.0f);
			float z = -15.0f;
			ThingLandingFirefly lff = new ThingLandingFirefly(x,z,modified_ff_landing_pos);
			fireflyManager.add(lff);
		}
		landingFFSpawnDelay = 10.0f;
	}
	/**
	 * Tier bounds 3, 6 and 10 split pfArray and pf_origins_array into the slot ranges each firefly
	 * setting draws.
	 */
	private final int MINIMUM_FF=3;
	private final int NORMAL_FF=MINIMUM_FF+3;
	private final int MAX_FF=NORMAL_FF+4;
	ParticleFirefly pfArray[] = new ParticleFirefly[MAX_FF];
	private Vector3 pf_origins_array[] = new Vector3[MAX_FF];
	/**
	 * Settings are cumulative: 0 draws slots 0-2, 1 draws 0-5, and 2 draws all 10; each slot is
	 * updated and then rendered at its own origin.
	 */
	public void drawParticleFireflies(float timeDelta){
		if(prefFireflies==0||prefFireflies==1||prefFireflies==2){
			for(int i=0; i<MINIMUM_FF; i++){
				if(pfArray[i]!=null){
					pfArray[i].update(timeDelta);	
					pfArray[i].render(rm,pf_origins_array[i]);
				}
			}
			
			if(prefFireflies==1||prefFireflies==2){
				for(int i=MINIMUM_FF; i<NORMAL_FF; i++){
					if(pfArray[i]!=null){
						pfArray[i].update(timeDelta);	
						pfArray[i].render(rm,pf_origins_array[i]);
					}
				}
			}
			
			if(prefFireflies==2){
				for(int i=NORMAL_FF; i<MAX_FF; i++){
					if(pfArray[i]!=null){
						pfArray[i].update(timeDelta);	
						pfArray[i].render(rm,pf_origins_array[i]);
					}
				}
			}
		}
	}
	@Override
	public void onContextChanged(){
		super.onContextChanged();
		// Clear colour is red; each frame clears and then covers it with the background mesh.
		GL20.gl.glClearColor(1.0f, 0.0f, 0.0f, 1);
		rm.shaderManager.createProgram("simple","simple_vs","simple_ps");
		rm.shaderManager.createProgram("tint","simple_vs","tint_ps");
		rm.shaderManager.createProgram("blend_no_alpha","simple_vs","blend_no_alpha_ps");
		rm.shaderManager.createProgram("p_basic","particle_basic_vs","particle_basic_ps");
		rm.shaderManager.createProgram("background", "background_vs", "background_ps");
		rm.shaderManager.createProgram("grass","grass_vs","tint_ps");
        // Recreated on every context change; todNeedsUpdate then makes the next frame render the
        // sky blend into it.
        fbBackground = new FrameBuffer(1024, 512, GL20.GL_TEXTURE_2D, GL20.GL_RGBA);
        fbBackground.setColorTextureParams(GL20.GL_LINEAR, GL20.GL_REPEAT);
        todNeedsUpdate = true;
        precacheAssets();
        reloadAssets = true;
	}
	public void precacheAssets(){
		rm.texManager.loadTextureFromPath("bg_dusk",false);
		rm.meshManager.createMeshFromFile("bg");		
	}
	/**
	 * Runs only when flagged: with an identity camera it draws the two sky textures for the
	 * current time slot into fbBackground, restores the default framebuffer, and mixes the
	 * matching light colours by the same blend amount.
	 */
	private void updateTodBuffers(){
		if(todNeedsUpdate){
			cameraRTT.getMatCamera().setIdentity();
			rm.setCamera(cameraRTT);
			rm.matModelIdentity();
			int iMain = _tod.getMainIndex();
			int iBlend = _tod.getBlendIndex();
			float blendAmount = _tod.getBlendAmount();
			rm.bindFrameBuffer(fbBackground, GL20.GL_COLOR_BUFFER_BIT,true);
			renderBlendedToTexture(todBgTex[iMain], todBgTex[iBlend], blendAmount);
			rm.bindFrameBuffer(null, 0, true);
			Vector4.mix(todColorFinal, pref_todColors[iMain], pref_todColors[iBlend], blendAmount);
			Vector4.mix(skyColorFinal, pref_todColors[iMain], pref_todColors[iBlend], blendAmount);
			skyColorFinal.multiply(1.5f);
			todNeedsUpdate=false;
		}
	}
	private void renderBlendedToTexture(String texName1, String texName2, float amount){
		GL20.gl.glEnable(GL20.GL_BLEND);
		// Source ONE and destination ZERO make the output replace the buffer, so the mix of the
		// two skies comes only from the shader, via the amount uniform.
		GL20.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ZERO);
		Mesh m = rm.meshManager.getMeshByName("plane_rendertarget"); 
		ShaderProgram sp = rm.shaderManager.getProgram("blend_no_alpha");
		rm.bind(sp);
		// The blend texture goes on unit 1 and the main texture on unit 0, matching the sampler
		// slots set just before each bind.
		sp.setSample(LOC_TEX_BLEND, 1);
		rm.texManager.bindTextureID(texName2);
		sp.setSample(SLOT_TEX_DIFFUSE, 0);
		rm.texManager.bindTextureID(texName1);
		sp.setUniform(SLOT_ALPHA_REF, amount);
		rm.render(m);
		GL20.gl.glDisable(GL20.GL_BLEND);
	}
	
	/**
	 * Looks up tags named tagName plus the index, so tagName "t" with numTags 4 reads t0 to t3,
	 * and copies each position into posVec.
	 */
	private void getTags(Mesh m, String tagName, Vector3[] posVec, int numTags){
		for(int i=0; i<numTags; i++){
			Mesh.Tag tag = m.getTag(tagName+i);
			posVec[i].set(tag.getPosition());
		}
	}
	/**
	 * Sways each landing position in x by sin(timeOffset) times max(0, zOffset + z) × 0.075; with
	 * zOffset 10 and z -4, the swing is up to 0.45, and points with z at or below -zOffset stay
	 * still.
	 */
	private void updateTagPositions(float timeOffset, float zOffset){
		Vector3 updatedPos = new Vector3();
		for(int i=0; i<ff_landing_pos.length; i++){
			updatedPos.set(ff_landing_pos[i]);
			float strength = (zOffset + updatedPos.z);
			strength = (float)(Math.max(0.0f, strength) * 0.075);
			updatedPos.x += ( Math.sin(timeOffset) * strength );
			modified_ff_landing_pos[i].set(updatedPos);
		}
	}

	private void updateCalendar(float timeDelta){
		lastPositionUpdate  += timeDelta;
		lastCalendarUpdate  += timeDelta;
		// The location is read from Utility's stored GPS value, index 0 as the first and index 1
		// as the second coordinate passed to calculateTimeTable.
		if(lastPositionUpdate >= POSITION_UPDATE_INTERVAL){ // check location every 5 minutes
			lastPositionUpdate = 0f; // reset the time elapsed since lastPositionUpdate was last 0ed
			double latlong[] = Utility.getLastGPS(context); // Utility method for retrieving stored lat/long
			_tod.calculateTimeTable((float)latlong[0], (float)latlong[1]); // recalculate the time table for this location
			todNeedsUpdate = true;
		}
		// Fast mode counts one simulated minute per 50 ms, so a full day lasts 72 seconds; it
		// flags a background rebuild every frame.
		if(pref_superFastDay){
			int currentMinutes = (int)(time.msTimeElapsed/50)% (60*24);
			_tod.update(currentMinutes , true);
			todNeedsUpdate = true;
		}else{
			if(lastCalendarUpdate >= CALENDAR_UPDATE_INTERVAL){ // check time every 10 minutes, can update more frequently if we want
				lastCalendarUpdate = 0f; // reset the time elapsed since lastCalendarUpdate was last 0ed
				Calendar calendarInstance = Calendar.getInstance();
				// For example, 14:30 gives 14 × 60 + 30 = 870 minutes.
				int currentMinutes = calendarInstance.get(Calendar.HOUR_OF_DAY) * 60 + 
						calendarInstance.get(Calendar.MINUTE);
				_tod.update(currentMinutes , true); 
				todNeedsUpdate = true;
			}
		}
	}

	private void updateCamera(float timeDelta){
		// Determine a new position to move the camera to, then lerp towards it
		float lerpSpeed = timeDelta*3.5f;
		float difx = (desiredCameraPos.x - cameraPos.x) * lerpSpeed;
		float difz = (desiredCameraPos.z - cameraPos.z) * lerpSpeed;
		cameraPos.x += difx;
		cameraPos.z += difz;
		
		// The target is computed after the move, so a new offset takes effect next frame; offset
		// 0.75 gives x = 0.75 × 20 - 10 = 5, and 0 or 1 gives -10 or +10.
		desiredCameraPos.x = cameraOffsetDesired * CAMERA_X_RANGE * 2.0f - CAMERA_X_RANGE;
		parallaxOffset = cameraPos.x * 0.0025f;

		// Update the camera
		float fov = 55.f;
		// The camera looks along +y toward BACKGROUND_DISTANCE at its own x, with z as the up
		// axis.
		cameraPersp.setPositionAndLook(cameraPos.x, CAMERA_Y_POSITION, CAMERA_Z_POSITION, cameraPos.x, BACKGROUND_DISTANCE, 0.0f, 0.0f, 0.0f, 1.0f);
		cameraPersp.setLensPerspective(fov, 8.0f, 500.0f);
		// Reapplied each frame, so size changes are picked up without extra handling.
		cameraPersp.setAspectRatio( surfaceAspectRatio() );
	}
	static final float BACKGROUND_DISTANCE = 10.0f;
	private final static int SLOT_ALPHA_REF = 31;
	private final static int SLOT_TEXMATRIX = 32;
	private final static int LOC_LAYER_POS = SLOT_TEXMATRIX + 1;
	/**
	 * Uniform and texture-unit slot numbers shared with the shaders. LOC_LAYER_POS is 33.
	 */
	private final static int LOC_WIND_OFFSET = 39;
	private final static int LOC_COLOR_A = 42;
	private final static int LOC_COLOR_B = 43;
	private final static int LOC_TEX_AMBIENT = 20;
	private final static int LOC_TEX_BLEND = 21;
	private final static int SLOT_TEX_DIFFUSE = 15;
	/**
	 * Both intervals are in seconds, the unit of timeDeltaS: 600 and 300.
	 */
	private static final float CALENDAR_UPDATE_INTERVAL = 10.0f * 60.0f;
	private static final float POSITION_UPDATE_INTERVAL = 5.0f * 60.0f;

	/**
	 * Holds the wandering fireflies; the spawn methods count its members by the names "firefly"
	 * and "landingfirefly".
	 */
	ThingManager fireflyManager = new ThingManager();
	static Vector4 pref_firefly_color;
	/**
	 * Four light colours, one per time slot, indexed like todBgTex.
	 */
	private Vector4 pref_todColors[] = new Vector4[4];
}
