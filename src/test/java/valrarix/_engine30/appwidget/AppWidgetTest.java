/*
 * Tests the app-widget framework end to end under Robolectric. The shadow AppWidgetManager creates
 * widgets for Provider, whose update reaches Service as a started intent. Service builds Widget
 * instances, draws them, schedules a repeating alarm and routes clicks to single or double
 * handlers. Every hook appends to the static log, which each test clears and compares, while
 * ShadowAlarmManager exposes the alarms scheduled. Configuration shows the activity's result codes
 * and the update intent it starts.
 */
package valrarix._engine30.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import valrarix._engine30.R;

/**
 * Drives the app-widget framework through the smallest caller: a provider, a service, a widget and
 * a configuration activity, as an app that has a widget writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetTest {
	/**
	 * Must equal the action BaseAppWidgetProvider sets on update, since the started intent is
	 * checked against it.
	 */
	static final String UPDATE = "valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE";
	/**
	 * Static so the nested widget, service and activity classes can all append to it; setUp clears
	 * it before each test.
	 */
	static final List<String> log = new ArrayList<String>();

	public static class Provider extends BaseAppWidgetProvider {
		@Override
		protected Class<? extends BaseAppWidgetService> getAppWidgetServiceClass() { return Service.class; }
	}

	public static class Service extends BaseAppWidgetService {
		@Override
		protected BaseAppWidget createAppWidget(int id) { log.add("create " + id); return new Widget(id); }
		@Override
		protected BaseAppWidget createAppWidgetFromIntent(int id, Intent intent) { return createAppWidget(id); }
		@Override
		protected void updateAppWidgetFromIntent(BaseAppWidget w, Intent intent) { }
		@Override
		protected void deleteAppWidget(BaseAppWidget w) { log.add("delete " + w.getWidgetID()); }
		@Override
		protected Class<? extends BaseAppWidgetProvider> getAppWidgetProviderClass() { return Provider.class; }
		/**
		 * CLICK and TAP both count as clicks, but only CLICK has a delayed single-click form,
		 * SINGLE. TAP maps to null and is handled at once as a single click, as
		 * clicksAreSingleDoubleOrImmediate shows.
		 */
		@Override
		protected boolean isClickAction(String action) { return "CLICK".equals(action) || "TAP".equals(action); }
		@Override
		protected boolean isSingleClickAction(String action) { return "SINGLE".equals(action); }
		@Override
		public String getSingleClickActionForClickAction(String action) { return "CLICK".equals(action) ? "SINGLE" : null; }
	}

	static class Widget extends BaseAppWidget {
		Widget(int id) { super(id); }
		@Override
		public void update(BaseAppWidgetService service, long time) { }
		@Override
		public void updateView(BaseAppWidgetService service, long time) { log.add("view " + widgetID); }
		@Override
		protected void handleDoubleClick(String action) { log.add("double " + action); }
		@Override
		protected void handleSingleClick(String action) { log.add("single " + action); }
		@Override
		protected void setAppWidgetValuesForConfigurationActivity(Intent intent) { }
		@Override
		protected Class<? extends BaseAppWidgetConfigurationActivity> getAppWidgetConfigurationActivityClass() { return Configuration.class; }
		@Override
		protected Class<? extends BaseAppWidgetService> getAppWidgetServiceClass() { return Service.class; }
	}

	public static class Configuration extends BaseAppWidgetConfigurationActivity {
		@Override
		protected Class<? extends BaseAppWidgetService> getAppWidgetServiceClass() { return Service.class; }
		@Override
		protected void initializeFromExistingAppWidget(Intent intent) { }
		/**
		 * The extra marks the update intent so the configuration test can tell it came through
		 * this hook.
		 */
		@Override
		protected void setAppWidgetUpdateIntentValues(Intent intent) { intent.putExtra("configured", true); }
		/**
		 * A private preferences file named widget, opened with mode 0.
		 */
		@Override
		protected SharedPreferences getGlobalPrefs() { return getSharedPreferences("widget", 0); }
	}

	private Application app;
	private ShadowAlarmManager alarms;
	private int[] ids;

	@Before
	public void setUp() {
		log.clear();
		app = RuntimeEnvironment.getApplication();
		// Shadow of the alarm service, listing every alarm the widget service has scheduled.
		alarms = shadowOf((AlarmManager)app.getSystemService(AlarmManager.class));
	}

	// The launcher adds widgets: the provider hands them to the service, which builds and draws them.
	private Service startFromProvider(int count) {
		// createWidgets makes count widget ids bound to Provider and calls its update, which
		// starts the service with those ids.
		ids = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(Provider.class, R.layout.baseappwidget_configurationactivity, count);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UPDATE, started.getAction());
		assertArrayEquals(ids, started.getIntArrayExtra("appWidgetIDs"));
		// Builds the service with the started intent; create and then startCommand with flags 0
		// and start id 1 run the update.
		return Robolectric.buildService(Service.class, started).create().startCommand(0, 1).get();
	}

	private void send(Service s, String action, int id) {
		// Builds an intent with the action and one widget id and hands it straight to
		// onStartCommand with start id 2.
		s.onStartCommand(new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id), 0, 2);
	}

	@Test
	public void providerUpdateCreatesAndDrawsTheWidgets() {
		// 37 s past a whole minute on the device's clock: the 5 s updates start 3 s later.
		SystemClock.setCurrentTimeMillis(1800000037000L);
		startFromProvider(2);
		// Both widgets are created before either is drawn.
		assertEquals(Arrays.asList("create " + ids[0], "create " + ids[1], "view " + ids[0], "view " + ids[1]), log);
		assertEquals(1, alarms.getScheduledAlarms().size());	// the repeating update
		// 1800000037000 rounds up to the next multiple of 5000, which is 1800000040000.
		assertEquals(1800000040000L, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
	}

	@Test
	public void clicksAreSingleDoubleOrImmediate() {
		Service s = startFromProvider(1);
		log.clear();
		send(s, "CLICK", ids[0]);
		assertEquals(2, alarms.getScheduledAlarms().size());	// the delayed single click waits
		send(s, "CLICK", ids[0]);
		// A second CLICK within the window produces one double click and no single click.
		assertEquals(Arrays.asList("double CLICK"), log);
		assertEquals(1, alarms.getScheduledAlarms().size());	// and is cancelled by the double click

		log.clear();
		send(s, "TAP", ids[0]);
		// TAP has no single-click action, so it is handled at once.
		assertEquals(Arrays.asList("single TAP"), log);

		// A lone click: once its window has passed the alarm brings the single click to the service.
		log.clear();
		ShadowAlarmManager.ScheduledAlarm single = null;
		// Real time passes so that this CLICK is not paired with the clicks before it.
		try { Thread.sleep(600); } catch (InterruptedException e) { }
		send(s, "CLICK", ids[0]);
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// The single-click alarm is the one that does not repeat, with interval 0; the other
			// is the periodic update.
			if (a.getIntervalMs() == 0) single = a;
		}
		// Reads the intent the alarm's PendingIntent would deliver and runs it by hand, as the
		// alarm firing would.
		Intent delivered = shadowOf(single.operation).getSavedIntent();
		assertEquals(Service.class.getName(), delivered.getComponent().getClassName());
		s.onStartCommand(delivered, 0, 3);
		// The delivered intent carries the SINGLE action, so handleSingleClick gets SINGLE rather
		// than CLICK.
		assertEquals(Arrays.asList("single SINGLE"), log);
	}

	@Test
	public void screenOffStopsUpdatesAndScreenOnRestartsThem() {
		startFromProvider(1);
		// The broadcast is delivered through the main looper, which must be idled before the alarm
		// list changes.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		// Screen on schedules the repeating update again, leaving one alarm.
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	// Text drawn with an alpha is that translucent, though the colour is opaque.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textDrawnWithAnAlphaIsTranslucent() {
		// NATIVE graphics mode draws real pixels; Widget(1) exists only to build the inner
		// CustomTextBitmap.
		BaseAppWidget.CustomTextBitmap text = new Widget(1).new CustomTextBitmap(64, 64, false);
		// Opaque white M at size 64, centred at (32, 56), with alpha 128.
		text.drawText("M", 32, 56, Color.WHITE, 64, Paint.Align.CENTER, null, 128);
		int most = 0;
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) most = Math.max(most, Color.alpha(text.bitmap.getPixel(x, y)));
		}
		// A maximum above 100 shows the glyph was drawn; one of at most 128 shows the alpha was
		// applied to the opaque white.
		assertTrue(most > 100 && most <= 128);
	}

	@Test
	public void removedWidgetIsDeleted() {
		Service s = startFromProvider(2);
		// Removal goes through the provider like an update: it starts the service with the remove
		// action and the ids.
		new Provider().onDeleted(app, new int[] { ids[0] });
		s.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		assertTrue(log.contains("delete " + ids[0]));
		log.clear();
		// A click for the deleted id reaches no widget, so nothing is logged.
		send(s, "TAP", ids[0]);
		assertTrue(log.isEmpty());
	}

	@Test
	public void configurationActivityAnswersOkOrCancelled() {
		// Without a widget id in its intent, the activity finishes at once with RESULT_CANCELED.
		Configuration none = Robolectric.buildActivity(Configuration.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());

		Intent launch = new Intent(app, Configuration.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		Configuration ok = Robolectric.buildActivity(Configuration.class, launch).setup().get();
		assertFalse(ok.isFinishing());
		// OK finishes with RESULT_OK and starts the service with an update intent carrying id 7
		// and the configured extra.
		ok.findViewById(R.id.baseappwidget_configurationactivity_ok_button).performClick();
		assertTrue(ok.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(7, update.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(update.getBooleanExtra("configured", false));

		Configuration cancel = Robolectric.buildActivity(Configuration.class, launch).setup().get();
		// Cancel finishes the activity with RESULT_CANCELED.
		cancel.findViewById(R.id.baseappwidget_configurationactivity_cancel_button).performClick();
		assertTrue(cancel.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
	}
}
