/*
 * Wallpaper service that builds an IsolatedRenderer on the application context and turns on touch
 * events for each engine the base class creates.
 */
package valrarix.fireflies;

import valrarix._engine30.BaseWallpaperService;

public class WallpaperService extends BaseWallpaperService<IsolatedRenderer> 
{	
	@Override
	protected IsolatedRenderer createRenderer() 
	{
		return new IsolatedRenderer(getApplicationContext());
	}

	@Override 
	public android.service.wallpaper.WallpaperService.Engine onCreateEngine() 
	{
		android.service.wallpaper.WallpaperService.Engine engine = super.onCreateEngine();
		engine.setTouchEventsEnabled(true);
        return engine;
	}
}
