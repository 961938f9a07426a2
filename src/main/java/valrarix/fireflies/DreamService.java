/*
 * Supplies the base dream service with the firefly scene renderer, built from the shared
 * application context.
 */
package valrarix.fireflies;

import valrarix._engine30.AppContext;
import valrarix._engine30.BaseDreamService;
import valrarix._engine30.BaseRenderer;

public class DreamService extends BaseDreamService {
	@Override
	protected BaseRenderer createRenderer(){
		return new IsolatedRenderer(AppContext.getContext());
	}
}
