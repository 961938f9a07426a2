package valrarix._engine30.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.widget.RemoteViews;

import valrarix._engine30.AppContext;

/**
 * Base AppWidget service, must be extended to handle configuration and updating
 * specific AppWidgets. Allows for multiple widgets to be updated with one service,
 * saving memory and overhead by contrast with each AppWidget having its own service.
 * Similar to BaseWallpaperService in that regard.
 */
public abstract class BaseAppWidgetService extends Service {
   /**
    * Default period of the repeating update alarm. Subclasses override getUpdateIntervalMS
    * instead; a negative value skips the alarm.
    */
   private static final long UPDATE_INTERVAL_MS = 5000;

    protected BaseAppWidgetScreenStateReceiver screenStateReceiver = null;
    /**
     * Keyed by widget ID. This map holds the only widgets that clicks, removals and view updates
     * can reach.
     */
    protected final SparseArray<BaseAppWidget> appWidgets = new SparseArray<BaseAppWidget> ();
    protected boolean enabled = false;
    protected AlarmManager alarmManager = null; // The AlarmManager used to update this service
    protected PowerManager powerManager = null; // The PowerManager for this service
    protected Intent widgetUpdateIntent = null; // The widget update intent
    protected PendingIntent pendingWidgetUpdateIntent = null; // The pending update intent
    protected AppWidgetManager appWidgetManager = null; // The AppWidgetManager for this service

    protected abstract BaseAppWidget createAppWidget (int widgetID);
    protected abstract BaseAppWidget createAppWidgetFromIntent (int widgetID, Intent intent);
    protected abstract void updateAppWidgetFromIntent (BaseAppWidget appWidget, Intent intent);
    protected abstract void deleteAppWidget (BaseAppWidget appWidget);
    protected abstract Class<? extends BaseAppWidgetProvider> getAppWidgetProviderClass ();
    protected abstract boolean isClickAction (String action);
    protected abstract boolean isSingleClickAction (String action);
    public abstract String getSingleClickActionForClickAction (String action);

   protected long getUpdateIntervalMS () {
      return UPDATE_INTERVAL_MS;
   }

   public AlarmManager getAlarmManager () {
      return this.alarmManager;
   }

    // This service does not support binding
   @Override
   public IBinder onBind (Intent intent) {
      return null;
   }

   @Override
   public void onCreate () {
      super.onCreate ();
      // Set first, because the intents built below read AppContext.
      AppContext.setContext (this);

      this.alarmManager = (AlarmManager) this.getSystemService (Context.ALARM_SERVICE);
      this.powerManager = (PowerManager) this.getSystemService (Context.POWER_SERVICE);
      this.widgetUpdateIntent = new Intent (AppContext.getContext (), this.getClass ());
      this.widgetUpdateIntent.setAction ("valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE");
      // This intent has request code 0 and no widget ID extra. Each alarm tick therefore takes the
      // update branch with no IDs and refreshes every widget's view. disable cancels the same
      // PendingIntent.
      this.pendingWidgetUpdateIntent = PendingIntent.getService (AppContext.getContext (), 0,
         this.widgetUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      // Create AppWidget array for each AppWidget of this type
      // that can be pulled from the AppWidget manager
      this.appWidgetManager = AppWidgetManager.getInstance (this);
      // Widgets are rebuilt from the AppWidgetManager on every service creation, using
      // createAppWidget rather than any intent.
      int[] widgetIDs = this.appWidgetManager.getAppWidgetIds (new ComponentName (AppContext.getContext (),
              this.getAppWidgetProviderClass ()));
      for (int i = 0; i < widgetIDs.length; i++) {
         BaseAppWidget appWidget = this.createAppWidget (widgetIDs[i]);
         this.appWidgets.put (widgetIDs[i], appWidget);
      }


      // Register a BroadcastReceiver to register for screenOff and screenOn events
      // so we can disable timer when not needed
      this.screenStateReceiver = new BaseAppWidgetScreenStateReceiver (this);
      IntentFilter screenStateIntentFilter = new IntentFilter ();
      screenStateIntentFilter.addAction (Intent.ACTION_SCREEN_OFF);
      screenStateIntentFilter.addAction (Intent.ACTION_SCREEN_ON);
      // Screen on and off broadcasts reach only receivers registered at runtime, so this cannot
      // move to the manifest.
      this.registerReceiver (this.screenStateReceiver, screenStateIntentFilter);
      // Enable updates if the screen is on
      if (this.powerManager != null) {
         if (this.powerManager.isScreenOn ()) {
            this.enable ();
         }
      }
      else { // Just enable
         // Without a PowerManager the screen state cannot be checked, so updates start regardless.
         this.enable ();
      }
   }

   @Override
   public void onDestroy () {
      super.onDestroy ();
      this.disable ();
      // Unregister screen state receiver
      this.unregisterReceiver (this.screenStateReceiver);
   }

   @Override
   public int onStartCommand (Intent intent, int flags, int startId) {
      long time = System.currentTimeMillis ();
      // Match the updating state to the current screen state
      if (this.powerManager != null) {
         // Every start command corrects the updating state from the current screen state, whether
         // or not a screen broadcast has arrived.
         if (this.enabled) {
            if (!this.powerManager.isScreenOn ()) {
               this.disable ();
            }
         }
         else {
            if (this.powerManager.isScreenOn ()) {
               this.enable ();
            }
         }
      }

      // Regardless of widgetID we should always update
      // all widgets since they are bound to the same service.
      this.update (time);

      // update (time) has already run for every widget before the action is handled. A widget
      // removed below still gets that tick, and one created below does not.
      if (intent != null) {
         String action = intent.getAction ();
         int widgetID = intent.getIntExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
         int[] widgetIDs = intent.getIntArrayExtra ("appWidgetIDs");

         if(TextUtils.equals (action, "valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE")) { // Update selected AppWidgets
            // Update all or a single AppWidget
            if (widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) { // Single ID exists
               // Priority order: a single widget ID, then the "appWidgetIDs" array, then every ID
               // the AppWidgetManager reports.
               int[] ids = new int[]{widgetID};
               this.updateWidgetViews (ids, time);
            }
            else { // Update ALL widgets with no ID (widgetID == AppWidgetManager.INVALID_APPWIDGET_ID)
               // IDs with no entry in appWidgets are skipped by updateWidgetViews.
               if(widgetIDs != null) { // Update given widget IDs
                  this.updateWidgetViews (widgetIDs, time);
               }
               else // Update all widgets
               {
                  int[] ids = this.appWidgetManager.getAppWidgetIds (new ComponentName (AppContext.getContext (),
                          this.getAppWidgetProviderClass ()));
                  this.updateWidgetViews (ids, time);
               }
            }
         }
         else if(TextUtils.equals (action, "valrarix._engine30.appwidget.ACTION_REMOVE_APPWIDGETS")) { // Delete App Widgets
            int[] ids = intent.getIntArrayExtra ("appWidgetIDs");
            if (ids != null) {
               for (int i = 0; i < ids.length; i++) {
                  BaseAppWidget appWidget = this.appWidgets.get (ids[i]);
                  if (appWidget != null) {
                     // The widget leaves the map before deleteAppWidget and is not disabled first.
                     // A single click still pending for it finds no widget and is ignored.
                     this.appWidgets.remove (ids[i]); // Remove ID from array
                     this.deleteAppWidget (appWidget);
                  }
               }
            }
         }
         else if(this.isClickAction (action)) { // Processing a click intent
            // Clicks for IDs not in the map are dropped.
            BaseAppWidget appWidget = this.appWidgets.get (widgetID);
            if (appWidget != null) {
               appWidget.processClick (this, action);
            }
         }
         else if(this.isSingleClickAction (action)) { // Process a single-click intent
            BaseAppWidget appWidget = this.appWidgets.get (widgetID);
            if (appWidget != null) {
               appWidget.processSingleClick (this, action);
            }
         }
         else if(widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) { // Create or update a widget if a valid ID exists
            int[] ids = new int[] { widgetID };
            BaseAppWidget appWidget = this.appWidgets.get (widgetID);
            if (appWidget == null) {
               // AppWidget with the ID does not exist so create one
               appWidget = this.createAppWidgetFromIntent (widgetID, intent);
            }
            else { // AppWidget exists, so update it
               this.updateAppWidgetFromIntent (appWidget, intent);
            }
            // Assign widgetID
            this.appWidgets.put (widgetID, appWidget);
            // Update views for this widget only
            this.updateWidgetViews (ids, time);
         }
      }

      return super.onStartCommand (intent, flags, startId);
   }

   /**
    * enable and disable share the service lock. The enabled flag is set only after the alarm and
    * the widgets have been handled.
    */
   public synchronized void enable () {
      if(!this.enabled) {
         long updateIntervalMS = this.getUpdateIntervalMS ();
         // An interval of zero or more schedules the alarm. A negative interval skips it, but the
         // widgets are still enabled.
         if (updateIntervalMS >= 0) { // Set a repeating timer for AppWidget updates
            // Offset the first update by the current seconds so updates
            // line up with multiples of the update interval
            Time time = new Time ();
            time.setToNow (); // Set time to now
            // Get ms offset from the whole seconds of the current minute
            long msOffset = (1000 * time.second) % updateIntervalMS;
            // Example: at second 37 with a 5000 ms interval, msOffset is 37000 % 5000 = 2000, so
            // the first update comes 5000 - 2000 = 3000 ms after that whole second.
            this.alarmManager.setRepeating (AlarmManager.RTC, time.toMillis (false) + updateIntervalMS - msOffset,
              updateIntervalMS, this.pendingWidgetUpdateIntent);
         }

         // Enable existing AppWidgets
         int count = this.appWidgets.size ();
         for (int i = 0; i < count; i++) {
            BaseAppWidget appWidget = this.appWidgets.valueAt (i);
            if (appWidget != null) {
               appWidget.enable (this);
            }
         }

         this.enabled = true;
      }
   }

   public synchronized void disable () {
      if(this.enabled) {
         // Widgets are disabled even when the AlarmManager is null, so their own pending single
         // clicks are still cleared where possible.
         if (this.alarmManager != null) {
            // Remove repeating updates for AppWidget
            this.alarmManager.cancel (this.pendingWidgetUpdateIntent);
         }

         // Disable existing AppWidgets
         int count = this.appWidgets.size ();
         for (int i = 0; i < count; i++) {
            BaseAppWidget appWidget = this.appWidgets.valueAt (i);
            if (appWidget != null) {
               appWidget.disable (this);
            }
         }

         this.enabled = false;
      }
   }

   public void updateAppWidget (int widgetID, RemoteViews views) {
      // Calls for an invalid ID, or made before onCreate sets the manager, are ignored.
      if (this.appWidgetManager != null && widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
         this.appWidgetManager.updateAppWidget (widgetID, views);
      }
   }

   protected void update (long time) {
      int count = this.appWidgets.size ();
      for (int i = 0; i < count; i++) {
         BaseAppWidget appWidget = this.appWidgets.valueAt (i);
         if (appWidget != null) {
            appWidget.update (this, time);
         }
      }
   }

   /**
    * IDs with no entry in appWidgets are skipped.
    */
   protected void updateWidgetViews (int[] appWidgetIDs, long time) {
      for (int i = 0; i < appWidgetIDs.length; i++) {
         BaseAppWidget appWidget = this.appWidgets.get (appWidgetIDs[i]);
         if (appWidget != null) {
            appWidget.updateView (this, time);
         }
      }
   }

   protected class BaseAppWidgetScreenStateReceiver extends BroadcastReceiver {

      protected final BaseAppWidgetService service;

      public BaseAppWidgetScreenStateReceiver (BaseAppWidgetService service) {
         super ();
         this.service = service;
      }

      @Override
      public void onReceive (Context context, Intent intent) {
         // Actions other than screen off and screen on are ignored.
         if(TextUtils.equals (Intent.ACTION_SCREEN_OFF, intent.getAction ())) {
            this.service.disable ();
         }
         else if(TextUtils.equals (Intent.ACTION_SCREEN_ON, intent.getAction ())) {
            this.service.enable ();
         }
      }
   }
}
