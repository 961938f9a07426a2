package valrarix._engine30;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

/**
 * Wallpaper service holding one renderer and one render thread shared by every engine it creates.
 * currentEngine is the engine most recently made visible, and only that engine pauses the thread
 * when hidden; every engine stops its own sensor listener and battery check when hidden.
 */
public abstract class BaseWallpaperService <DerivedRenderer extends BaseRenderer> extends WallpaperService {

	// these are protected so derived classes can override them, set them, whatever:
	protected DerivedRenderer renderer;
	protected boolean scrollEmulatedAllowed = true; // can set it to false in your ctor if you want to disallow that feature
	private BaseWallpaperEngine currentEngine;
	private boolean scrollEmulated = true;
	private RendererThread rendererThread;

	@Override
	public void onCreate() {
    	// set the context before anything else needs it
    	AppContext.setContext(this);

    	Utility.logD("BaseWallpaperService.onCreate()");

    	super.onCreate();
    	
    	if (renderer == null) {
    		renderer = createRenderer();
    	}

		// The renderer must exist before the thread is built around it.
		if (rendererThread == null) {
			rendererThread = new RendererThread(renderer);
		}
		rendererThread.start();
	}

	
	@Override
	public void onDestroy() {
		Utility.logD("BaseWallpaperService.onDestroy()");

		rendererThread.finish();		
		super.onDestroy();
	}
	

	@Override
    public Engine onCreateEngine() {
    	return new BaseWallpaperEngine();
    }
    
    protected abstract DerivedRenderer createRenderer();

    protected class BaseWallpaperEngine extends Engine {

    	private SensorListener sensorListener = null;
    	private OrientationListener orientListener = null;

    	private final EGLUtil.EGLSurfaceHolder eglSurfaceHolder = new EGLUtil.EGLSurfaceHolder();

    	private float scrollEmulatedOffsetX = 0.5f;
        private float scrollOffsetXReference;
        private float scrollInputXPrev;
        private boolean scrollOffsetXInitialized = false;
        
        @SuppressLint("NewApi")
        public BaseWallpaperEngine() {
            super();
            
            // setOffsetNotificationsEnabled exists from API 15 onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                setOffsetNotificationsEnabled(true);
            }
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Battery checking and orientation events end with the engine so they don't outlive it.
			if (batteryCheckTask != null) {
				batteryCheckTask.stopChecking();
			}
			if (orientListener != null) {
				orientListener.setEnabled(false);
			}
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			Utility.logD("BaseWallpaperEngine.onSurfaceCreated()");

			super.onSurfaceCreated(holder);
			eglSurfaceHolder.setSurface(holder);
    	}

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
        	Utility.logD("BaseWallpaperEngine.onSurfaceDestroyed()");

            // The render thread must drop the surface before super returns, since the surface
            // can't be used after onSurfaceDestroyed completes.
            rendererThread.onSurfaceDestroyed(eglSurfaceHolder);
            
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
        	Utility.logD("BaseWallpaperEngine.onVisibilityChanged( " + (visible ? "true" : "false") + " )");

            if (visible) {
            	// Making this engine current means a later hide of another engine, such as a
            	// closing preview, won't pause the thread this one is drawing with.
            	currentEngine = this;
            	rendererThread.onSurfaceCurrent(eglSurfaceHolder);
            	
            	// in preview we won't receive offsets, so center the view
            	if (isPreview()) {
            		// In preview no offsets arrive, so the emulated offset restarts at the centre
            		// each time the engine is shown.
            		scrollEmulatedOffsetX = 0.5f;
            		renderer.onOffsetsChanged(scrollEmulatedOffsetX, 0);
            	}

            	rendererThread.onResume();
            	renderer.setPreview(isPreview());
            	
            	// if there's a sensor listener set, activate it
            	if (sensorListener != null && sensorListener.getEnabled()) {
                    SensorManager sensorManager = 
                        (SensorManager)getSystemService(Context.SENSOR_SERVICE);
                    sensorManager.registerListener(sensorListener, 
                    		sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    		SensorManager.SENSOR_DELAY_UI);
            	}
            	
            	if (batteryCheckTask != null) {
            		batteryCheckTask.startChecking();
            	}
             } else {
				// Only the current engine pauses the shared thread; any hidden engine lets go of
				// its own sensor listener and battery check.
				if (this == currentEngine) rendererThread.onPause();

            	// if there's a sensor listener attached, detach it
				SensorManager sensorManager = 
					(SensorManager)getSystemService(Context.SENSOR_SERVICE);
				sensorManager.unregisterListener(sensorListener);

            	if (batteryCheckTask != null) {
            		batteryCheckTask.stopChecking();
            	}
            }
        }

        @Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {

        	Utility.logD(String.format("BaseWallpaperEngine.onSurfaceChanged( surface %x, %d, %d", holder.hashCode(), width, height));
        	Utility.logD("     surface was " + eglSurfaceHolder.toString());
        	Utility.logD(String.format("     rendered at %d, %d", renderer.surfaceWidth(), renderer.surfaceHeight()));

        	eglSurfaceHolder.onSurfaceResized(width, height);
        	
        	Utility.logD("     surface now " + eglSurfaceHolder.toString());
        }	
        
        @Override
        public void onOffsetsChanged (float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

            if (!isPreview()) {
            	// if it's the first run, get the initial offsets for reference
            	if (!scrollOffsetXInitialized) {
                    // The first real offset becomes the reference, and the emulated offset starts
                    // there so touch scrolling continues from the launcher's starting page.
                    scrollOffsetXReference = xOffset;
                    scrollOffsetXInitialized = true;

                    scrollEmulatedOffsetX = scrollOffsetXReference;
            		renderer.onOffsetsChanged(xOffset, yOffset);
            	}

            	// determine whether to keep the scrolling emulated:
            	// it stays emulated only while allowed and either forced
            	// or the offset hasn't moved from our reference point,
            	// otherwise switch to true hardware scrolling
            	scrollEmulated = scrollEmulatedAllowed && (forceEmulatedScrolling || (scrollEmulated && xOffset == scrollOffsetXReference));

                // Once an offset differs from the reference, scrollEmulated stays false unless
                // forceEmulatedScrolling is set, because its own previous value is part of the
                // condition. From then on only real offsets drive the renderer.
                if (!scrollEmulated) {
                	renderer.onOffsetsChanged(xOffset, yOffset);
                }
			}
        }
        
        @SuppressLint("NewApi")
		@Override
        public void onTouchEvent(MotionEvent event) {
        	super.onTouchEvent(event);

        	if (event != null) {
        		switch(event.getAction()) {
        		// Resetting the previous X makes the delta zero on the down event before falling
        		// through to the move handling.
        		case MotionEvent.ACTION_DOWN:
        			// initial down (or change to re-register position)
        			scrollInputXPrev = event.getX();

        			// falls through
        		case MotionEvent.ACTION_MOVE:
    				final float scrollInputX = event.getX();
            		// A drag of one full surface width moves the offset by a third. For example, a
            		// 360 px drag left on a 1080 px surface gives 360/1080/3 = +0.111, so sweeping
            		// 0 to 1 takes three widths.
            		final float scrollDeltaX = (scrollInputXPrev - scrollInputX)/eglSurfaceHolder.getWidth() / 3;
            		scrollInputXPrev = scrollInputX;
            		// The emulated offset is clamped to the 0..1 offset range.
            		scrollEmulatedOffsetX = Math.max(Math.min(scrollEmulatedOffsetX + scrollDeltaX, 1), 0);

            		// if offsets *aren't* real (scrollEmulated) or we're in preview, then forward the delta
        			if (scrollEmulated || isPreview()) {
        				if (scrollEmulatedAllowed) {
                            renderer.onOffsetsDeltaChanged(scrollDeltaX, 0);
            				renderer.onOffsetsChanged(scrollEmulatedOffsetX, 0);
        				}
        			}

        			// falls through
        		case MotionEvent.ACTION_UP:
                    // Only DOWN, MOVE and UP reach onTouch. Pointer actions carry index bits in
                    // getAction() and match none of these cases.
                    renderer.onTouch(event.getX(), event.getY(), event.getAction());
        			break;
        		}

        		// multitouch support
        		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {

        			// getActionMasked strips the pointer index bits, so POINTER_DOWN and
        			// POINTER_UP can match. It needs API 8, hence the version check.
        			final int action = event.getActionMasked();

        			switch (action) {
        			case MotionEvent.ACTION_DOWN:
        			case MotionEvent.ACTION_POINTER_DOWN:
        			case MotionEvent.ACTION_POINTER_UP:
        			case MotionEvent.ACTION_UP:
            			final int pointerIndex = event.getActionIndex();
            			renderer.onMultiTouch(event.getX(pointerIndex), event.getY(pointerIndex), 
            					action, event.getPointerId(pointerIndex));

            			break;

        			case MotionEvent.ACTION_MOVE:
        				final int ptrCount = event.getPointerCount();
        				final int ptrHistCount = event.getHistorySize();
        				// walk through every pointer and report both historical values and then the most recent location
        				for (int histIdx = 0; histIdx < ptrHistCount; histIdx++) {
        					for (int ptrIdx = 0; ptrIdx < ptrCount; ptrIdx++ ) {
    							renderer.onMultiTouch(event.getHistoricalX(ptrIdx, histIdx), event.getHistoricalY(ptrIdx, histIdx),
    									action, event.getPointerId(ptrIdx) );
        					}
        				}

        				// Historical samples are sent first, oldest first, then the current
        				// position, so the renderer sees every intermediate point in order.
        				for (int ptrIdx = 0; ptrIdx < ptrCount; ptrIdx++ ) {
							renderer.onMultiTouch(event.getX(ptrIdx), event.getY(ptrIdx),
									action, event.getPointerId(ptrIdx) );
        				}
        				
        				break;        			
        			}
        		}
        	}
        }
        
        
        private boolean forceEmulatedScrolling = false;
        public void setForceEmulatedScrolling(boolean onOff) {
        	forceEmulatedScrolling = onOff;
        }
        
        public void setOrientationEventsEnabled(boolean aEnabled) {
        	// only create a listener when enabling
        	if (orientListener != null || aEnabled) {
            	if (orientListener == null && aEnabled) {
            		orientListener = new OrientationListener(BaseWallpaperService.this);
            	}
            	orientListener.setEnabled(aEnabled);        		
        	}
        }

        // setAccelerometerEventsEnabled
        // Sets whether the wallpaper receives sensor events.
        public void setAccelerometerEventsEnabled(boolean aEnabled) {
        	// only create a listener when enabling
        	if (sensorListener != null || aEnabled) {
            	if (sensorListener == null && aEnabled) {
            		sensorListener = new SensorListener();
            	}
            	sensorListener.setEnabled(aEnabled);        		
        	}
		}

        // start/stop battery check task depending on what they ask
        public void setBatteryCheckEnabled(boolean bcEnabled) {
        	setBatteryCheckEnabled(bcEnabled, false);
        }

        public void setBatteryCheckEnabled(boolean bcEnabled, boolean simulationMode) {
        	setBatteryCheckEnabled(bcEnabled, simulationMode, 0);
        }

        public void setBatteryCheckEnabled(boolean bcEnabled, long updateIntervalMS) {
        	setBatteryCheckEnabled(bcEnabled, false, updateIntervalMS);
        }

        /**
         * The renderer is attached as listener and checking starts at once. Visibility changes
         * then stop and restart it. Disabling drops the task entirely, so later visibility changes
         * won't restart it.
         */
        public void setBatteryCheckEnabled(boolean bcEnabled, boolean simulationMode, long updateIntervalMS) {
        	if (!bcEnabled) {
        		if (batteryCheckTask != null) {
        			batteryCheckTask.stopChecking();
        		}
        		batteryCheckTask = null;
        	} else {
        		if (batteryCheckTask == null) {
        			batteryCheckTask = new BatteryCheckTask(BaseWallpaperService.this);
        		}

        		batteryCheckTask.setSimulationMode(simulationMode);
        		batteryCheckTask.setBatteryCheckIntervalMS(updateIntervalMS);
        		batteryCheckTask.setBatteryCheckListener(renderer);
        		batteryCheckTask.startChecking();
        	}
        }
        private BatteryCheckTask batteryCheckTask = null;

        // splits accelerometer input into a smoothed gravity part and an impulse part
        private class SensorListener implements SensorEventListener {

        	private boolean isEnabled = false;

        	// smoothing time constant in seconds for the gravity low-pass filter
        	private final double sensorAccelTimeSmooth = 1.0 / 12;
        	
        	private long sensorAccelPrevNS = 0; // timestamp of the previous accel event, ns
        	private final Vector3 sensorAccelGravity = new Vector3();
        	private final Vector3 sensorAccelImpulse = new Vector3();

			private SensorListener() { }

        	public void setEnabled(boolean aEnabled) {
        		if (aEnabled) {
        			isEnabled = true;
        		} else {
        			isEnabled = false;
        		}
        	}

        	public boolean getEnabled() {
        		return isEnabled;
        	}


			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) { }

			@Override
			public void onSensorChanged(SensorEvent event) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				{
					// The first event seeds gravity with the raw reading so the filter doesn't
					// ramp up from zero. With deltaS 0, the first impulse comes out as zero.
					if (sensorAccelPrevNS == 0) {
						sensorAccelPrevNS = event.timestamp;

						sensorAccelGravity.set(
								event.values[0],
								event.values[1],
								event.values[2]);
					}

					final long deltaNS = event.timestamp - sensorAccelPrevNS;
					final double deltaS = deltaNS * 1.0e-9;
					sensorAccelPrevNS = event.timestamp;

					// Low-pass weight from the time step. At about 60 Hz, deltaS is about 0.0167,
					// so alpha = 0.0833/(0.0833+0.0167) = 0.833. A zero step gives alpha 1 and
					// leaves gravity unchanged.
					final float alpha = (float) 
							(sensorAccelTimeSmooth /
									(sensorAccelTimeSmooth + deltaS));

					sensorAccelGravity.x = alpha * sensorAccelGravity.x + (1-alpha) * event.values[0];
					sensorAccelGravity.y = alpha * sensorAccelGravity.y + (1-alpha) * event.values[1];
					sensorAccelGravity.z = alpha * sensorAccelGravity.z + (1-alpha) * event.values[2];

					// Impulse is the raw reading minus the gravity estimate, which is the quick
					// high-frequency part.
					sensorAccelImpulse.x = event.values[0] - sensorAccelGravity.x;
					sensorAccelImpulse.y = event.values[1] - sensorAccelGravity.y;
					sensorAccelImpulse.z = event.values[2] - sensorAccelGravity.z;

					// The same two Vector3 objects are overwritten on every event.
					renderer.onAccelerometerChanged(sensorAccelGravity, sensorAccelImpulse);
				}
			}
        }

        private class OrientationListener extends OrientationEventListener {
        	private boolean isEnabled = false;
        	OrientationListener(Context context) {
        		super(context, SensorManager.SENSOR_DELAY_NORMAL);
        	}

        	@Override
        	public void onOrientationChanged(int orientation) {
        	    // An undetectable orientation, such as a device lying flat, is reported to the
        	    // renderer as 0.
        	    if (orientation == ORIENTATION_UNKNOWN) {
        	        // the sensor could not detect the orientation, so report 0
        	  				renderer.onOrientationChanged(0.0f);
        	    } else {
        	      if (ORIENTATION_UNKNOWN != orientation) renderer.onOrientationChanged(orientation);
        	    }
        	}

        	public void setEnabled(boolean aEnabled) {
        		if (aEnabled) {
        			this.enable();
        			isEnabled = true;
        		} else {
        			this.disable();
        			isEnabled = false;
        		}
        	}

        	public boolean getEnabled() {
        		return isEnabled;
        	}

        }
    }
}
