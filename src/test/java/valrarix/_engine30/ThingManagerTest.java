/*
 * Checks ThingManager's bookkeeping with anonymous things that record their origin's y when drawn.
 * It covers counting by target name, moving by velocity in update, sorting by y, rendering and
 * clearing.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ThingManagerTest {
	private static Thing thing(String name, float y, List<Float> drawn) {
		Thing t = new Thing() {
			@Override
			public void render(RenderManager rm) {
				// Records instead of drawing, which is why render can be passed a null
				// RenderManager.
				drawn.add(origin.y);
			}
		};
		t.targetName = name;
		t.origin.set(0f, y, 0f);
		return t;
	}

	@Test
	public void countsMovesAndDrawsBackToFront() {
		List<Float> drawn = new ArrayList<Float>();
		ThingManager manager = new ThingManager();
		manager.add(thing("firefly", 1f, drawn));
		manager.add(thing("firefly", 5f, drawn));
		Thing other = thing("landingfirefly", 3f, drawn);
		other.velocity.set(0f, 2f, 0f);
		manager.add(other);
		assertEquals(2, manager.countByTargetname("firefly"));
		assertEquals(1, manager.countByTargetname("landingfirefly"));

		// 3 + 2 * 1.5 = 6 puts it furthest from the camera, which looks along +y.
		manager.update(1.5f);
		// After sorting, the draw order is descending y, 6 then 5 then 1, so the thing furthest
		// from the camera is drawn first.
		manager.sort(new ThingManager.CustomSortByY());
		manager.render(null);
		assertEquals(List.of(6f, 5f, 1f), drawn);

		manager.clear();
		assertEquals(0, manager.countByTargetname("firefly"));
	}
}
