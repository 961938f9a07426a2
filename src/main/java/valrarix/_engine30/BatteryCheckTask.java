package valrarix._engine30;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Checks the battery level now and then on the main thread and hands it to a listener (the
 * renderer). The level comes from the sticky ACTION_BATTERY_CHANGED broadcast, so no receiver stays
 * registered. Simulation mode makes up a level that drains at each check, to try out how a renderer
 * looks on a low battery without waiting for one.
 */
public class BatteryCheckTask implements Runnable {
	public interface BatteryCheckListener {
		// level from 0 (empty) to 1 (full)
		void onBatteryLevelChanged(float level);
	}

	private static final long DEFAULT_INTERVAL_MS = 60 * 1000;
	private static final int SIMULATED_DRAIN_PERCENT = 10;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BatteryCheckListener listener;
	private long intervalMS = DEFAULT_INTERVAL_MS;
	private boolean simulationMode = false;
	private int simulatedPercent = 100;

	public BatteryCheckTask(Context context) {
		this.context = context;
	}

	// The first check runs at once; starting again while running doesn't double the checks.
	public void startChecking() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	public void stopChecking() {
		handler.removeCallbacks(this);
	}

	public void setSimulationMode(boolean simulationMode) {
		this.simulationMode = simulationMode;
	}

	// 0 keeps the default interval.
	public void setBatteryCheckIntervalMS(long intervalMS) {
		this.intervalMS = (intervalMS > 0) ? intervalMS : DEFAULT_INTERVAL_MS;
	}

	public void setBatteryCheckListener(BatteryCheckListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		float level = -1;
		if (simulationMode) {
			// Drains a step a check and starts full again once empty.
			simulatedPercent -= SIMULATED_DRAIN_PERCENT;
			if (simulatedPercent < 0) {
				simulatedPercent = 100;
			}
			level = simulatedPercent / 100.0f;
		} else {
			Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (battery != null) {
				level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / (float)battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			}
		}
		// No sticky broadcast yet (the system sends it at boot): nothing to report this time.
		if (level >= 0 && listener != null) {
			listener.onBatteryLevelChanged(level);
		}
		handler.postDelayed(this, intervalMS);
	}
}
