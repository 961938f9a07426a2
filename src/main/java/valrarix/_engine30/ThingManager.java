package valrarix._engine30;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds the scene's things, updates and draws them in list order. The methods are synchronized
 * because a settings change clears the list on the main thread while the render thread walks it.
 */
public class ThingManager
{
	private final ArrayList<Thing> things = new ArrayList<Thing>();

	public synchronized void add(Thing thing)
	{
		things.add(thing);
	}

	public synchronized void clear()
	{
		things.clear();
	}

	public synchronized int countByTargetname(String name)
	{
		int count = 0;
		for(int i = 0; i < things.size(); i++)
		{
			if(name.equals(things.get(i).targetName)) count++;
		}
		return count;
	}

	public synchronized void sort(Comparator<Thing> comparator)
	{
		Collections.sort(things, comparator);
	}

	public synchronized void update(float timeDelta)
	{
		Thing thing;

		// Index loops, not iterators: this runs every frame and should not allocate.
		for(int i = 0; i < things.size(); i++)
		{
			things.get(i).update(timeDelta);
		}
		// Walking backwards keeps the indexes still to visit valid and the others in order.
		for(int i = things.size() - 1; i >= 0; i--)
		{
			thing = things.get(i);
			if(thing.deleted)
			{
				things.remove(i);
				thing.onDelete();
			}
		}
	}

	public synchronized void render(RenderManager rm)
	{
		for(int i = 0; i < things.size(); i++)
		{
			things.get(i).render(rm);
		}
	}

	/**
	 * Back to front for blending: the camera looks along +y, so larger y is drawn first.
	 */
	public static class CustomSortByY implements Comparator<Thing>
	{
		@Override
		public int compare(Thing a, Thing b)
		{
			return Float.compare(b.origin.y, a.origin.y);
		}
	}
}
