/*
 * Tests the battery poller against Robolectric's main looper. A task is started with a one-second
 * interval and a listener that appends each reported level to a shared list. The looper is then
 * idled or advanced to run its checks, and the list is compared.
 */
package valrarix._engine30;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryCheckTaskTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Float> levels = new ArrayList<>();

	/**
	 * Each call starts a fresh task that appends to the same levels list, so several tasks started
	 * in one test all report into it.
	 */
	private BatteryCheckTask start(boolean simulation) {
		BatteryCheckTask task = new BatteryCheckTask(context);
		task.setSimulationMode(simulation);
		task.setBatteryCheckIntervalMS(1000);
		task.setBatteryCheckListener(levels::add);
		task.startChecking();
		return task;
	}

	// The level of the sticky battery broadcast is reported at once and again each interval, until stopped.
	@Test
	public void reportsTheStickyBatteryLevel() {
		// Level 40 on scale 200 is reported as 40 / 200 = 0.2.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 200));
		BatteryCheckTask task = start(false);
		shadowOf(getMainLooper()).idle();
		assertEquals(List.of(0.2f), levels);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, levels.size());
		task.stopChecking();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(2, levels.size());
	}

	// Without a sticky broadcast nothing is reported; simulation makes up a level that drains, then starts full again.
	@Test
	public void simulationDrainsAMadeUpLevel() {
		start(false);
		shadowOf(getMainLooper()).idle();
		assertEquals(0, levels.size());

		// The non-simulated task from above is still running, and the indexes below hold only
		// because it keeps reporting nothing. Over 10000 ms eleven reports arrive: one at once and
		// one per interval. They step down by 0.1 from 0.9, and at index 10 the level starts full
		// again.
		start(true);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(0.9f, levels.get(0), 1e-4f);
		assertEquals(0.8f, levels.get(1), 1e-4f);
		assertEquals(1.0f, levels.get(10), 1e-4f);
	}
}
