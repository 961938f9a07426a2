package valrarix._engine30.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.RemoteViews;

import valrarix._engine30.AppContext;

/**
 * Represents a single AppWidget for a given widget ID.
 * This class is extended by the custom AppWidget implementation
 * that deals with the custom app paramaters.
 */
public abstract class BaseAppWidget {
   /**
    * Window in milliseconds within which a second click counts as a double click. processClick
    * reads it through getDoubleClickMS, so subclasses change it by overriding that method.
    */
   private static final long DOUBLE_CLICK_MS = 500;

   protected final int widgetID;
   protected boolean enabled = true;
   protected PendingIntent pendingSingleClickIntent = null; // Delayed single-click, sent once the double-click time has passed
   /**
    * Because this starts at 0, the first click after construction can never fall inside the
    * double-click window.
    */
   protected long lastWidgetClickTime = 0; // Used to detect double clicks

   /**
    * All AppWidgets must have a widget ID for the AppWidget manager.
    *
    * @param widgetID The integer ID of the widget identifying it to the
    *                 AppWidget manager.
    */
   public BaseAppWidget (int widgetID) {
      super ();
      this.widgetID = widgetID;
   }

   public int getWidgetID () {
      return this.widgetID;
   }

    /**
     * Called when a click intent has been issued by the user
     * and must be processed. Determines if the resulting action
     * constitutes a single vs. a double-click, and adjusts the
     * single-click delay timer accordingly. Subclasses should
     * call this.processSingleClick () when appropriate, or override
     * this.handleDoubleClick (String clickAction) to alter single vs.
     * double-click handling.
     *
     * @param service The AppWidgetService that will be used to notify
     *                the AlarmManager for single-click delays.
     */
   public void processClick (BaseAppWidgetService service, String clickAction) {
      // Wall-clock time. The same value is used for the window test and for the alarm trigger, and
      // it becomes the new lastWidgetClickTime.
      long time = System.currentTimeMillis ();

      // When the AlarmManager is null, no delayed single click is ever scheduled or cancelled. A
      // click with a single-click action then only does something when it is a double click.
      AlarmManager alarmManager = service.getAlarmManager ();
      // Get single-click intent action, if any
      String singleClickAction = service.getSingleClickActionForClickAction (clickAction);

      // Double-click detection applies only to actions that have a single-click counterpart. All
      // other actions are handled at once, with no delay.
      if (!TextUtils.isEmpty (singleClickAction)) { // If there is a single-click action
         // Example: clicks 400 ms apart give 400 <= 500, so this is a double click; a gap of
         // exactly 500 ms still counts. Otherwise a single-click intent is scheduled for time +
         // window, using request code widgetID. It comes back as the single-click action and
         // reaches processSingleClick. While one is still pending, a further slow click schedules
         // nothing new.
         if (time - this.lastWidgetClickTime <= this.getDoubleClickMS ()) { // If this is a possible double-click
            // Cancel our single-click as it is no longer needed
            if (alarmManager != null && this.pendingSingleClickIntent != null) {
               // Cancelling here keeps the delayed single click from also firing, so a double
               // click produces only handleDoubleClick.
               alarmManager.cancel (this.pendingSingleClickIntent);
               this.pendingSingleClickIntent = null;
            }
            // Handle double click action
            this.handleDoubleClick (clickAction);
         }
         else { // It is possible it is a single-click, so set up a PendingIntent to handle it after a set time
            // Set up a new timed service that will send out an intent
            // back to AppWidgetService so we can catch it and handle it as
            // a single-click.
            if (alarmManager != null && this.pendingSingleClickIntent == null) {
               // Define a new service intent for AppWidgetService; a service intent must name its class
               Intent intent = new Intent (singleClickAction, null, service, service.getClass ());
               // Add widget ID as a PendingIntent extra
               intent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetID);
               // Define a new PendingIntent to handle the service
               this.pendingSingleClickIntent = PendingIntent.getService (service.getApplicationContext (),
                  this.widgetID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
               // Schedule the PendingIntent to execute after the double-click duration
               alarmManager.set (AlarmManager.RTC, time + this.getDoubleClickMS (), this.pendingSingleClickIntent);
            }
         }
      }
      else { // No single-click action to worry about, process as if it's a single-click
         // Cancel our scheduled single-click as we will no longer
         // be needing to generate a single-click PendingIntent.
         if (alarmManager != null && this.pendingSingleClickIntent != null) {
            // An action without a single-click counterpart also drops any single click still
            // waiting from an earlier click, so that earlier click is never delivered.
            alarmManager.cancel (this.pendingSingleClickIntent);
            this.pendingSingleClickIntent = null;
         }
         // Handle the click
         this.processSingleClick (service, clickAction);
      }

      // Recorded on every path, double clicks included. A third click within the window of the
      // second is therefore handled as another double click.
      this.lastWidgetClickTime = time;
   }

   /**
    * Called when a successful single click action has occurred. This method basically
    * functions like a click event receiver. This widget is incharge of implementing it's
    * own click event behavior. Subclasses should override this behavior if using
    * processClick () to handle its click behavior.
    *
    * @param clickAction The String name of the click action being performed. Subclasses will
    *                    use this parameter to determine what action to take on the click.
    */
   public void processSingleClick (BaseAppWidgetService service, String clickAction) {
      // Null out this PendingIntent since we have successfully processed it
      this.pendingSingleClickIntent = null;
      // Call the click handler
      this.handleSingleClick (clickAction);
   }

   /**
    * Called after this AppWidget has been enabled. Basically just sets the
    * enabled flag to true. Subclasses should override this for any AppWidget
    * specific behavior.
    *
    * @param service The AppWidgetService this AppWidget belongs to.
    */
   public void enable (BaseAppWidgetService service) {
      // This only sets the flag. Nothing is scheduled here; single clicks are scheduled only by
      // processClick.
      if (!this.enabled) {
         this.enabled = true;
      }
   }

   /**
    * Called after this AppWidget is disabled. Cancels out the
    * single-click intent from being sent. Subclasses should override this
    * for AppWidget specific behavior.
    *
    * @param service The AppWidgetService this AppWidget belongs to.
    */
   public void disable (BaseAppWidgetService service) {
      // The guard makes repeated disable calls no-ops.
      if (this.enabled) {
         AlarmManager alarmManager = service.getAlarmManager ();

         if (alarmManager != null && this.pendingSingleClickIntent != null) {
            // A disabled widget must not receive a delayed single click scheduled before it was
            // disabled.
            alarmManager.cancel (this.pendingSingleClickIntent);
            this.pendingSingleClickIntent = null;
         }

         this.enabled = false;
      }
   }

   /**
    * Updates this AppWidget, such as changing text displays, updating meters,
    * getting relevant data, etc. This method should be overridden by subclasses
    * to provide AppWidget specific functionality.
    *
    * @param service The AppWidgetService this AppWidget belongs to.
    * @param time The current time for this update tick.
    */
   public abstract void update (BaseAppWidgetService service, long time);

   /**
    * Updates the AppWidget RemoteViews, to reflect the current state of
    * this AppWidget. Typically called by the parent AppWidgetService class
    * that manages everything. This method should not be called externally by
    * the user, but rather should be called by the AppWidgetService.
    *
    * @param service The AppWidgetService this AppWidget belongs to.
    * @param time The current time for this update tick.
    */
   public abstract void updateView (BaseAppWidgetService service, long time);

   /**
    * Click handlers implemented by subclasses.
    *
    * @param clickAction The String name of the click action being performed.
    */
   protected abstract void handleDoubleClick (String clickAction);
   /**
    * clickAction is either the original click action, when it has no single-click counterpart, or
    * the single-click action delivered after the delay.
    */
   protected abstract void handleSingleClick (String clickAction);

   /**
    * Adds this AppWidget's current values to the Intent used to launch
    * the configuration activity.
    *
    * @param intent
    */
   protected abstract void setAppWidgetValuesForConfigurationActivity (Intent intent);
   protected abstract Class<? extends BaseAppWidgetConfigurationActivity>
      getAppWidgetConfigurationActivityClass ();
   protected abstract Class<? extends BaseAppWidgetService> getAppWidgetServiceClass ();

   /**
    * CustomTextBitmap is basically a way to make aesthetically pleasing
    * text views within an app widget. By drawing the text to a bitmap and
    * then using a Canvas to write the text to a bitmap, it makes it easier
    * to display more pleasant looking and customized text in AppWidgets. Additionally
    * bitmap text can be stretched much more easily than TextView text can.
    */
   protected class CustomTextBitmap {
      final Bitmap bitmap;
      final Canvas canvas;
      final Paint paint;

      public CustomTextBitmap (int width, int height, boolean isDebug) {
         // The text size defaults to the bitmap height in pixels. For example, a 64-pixel-high
         // bitmap starts with 64-pixel text. With CENTER alignment, x is the horizontal middle of
         // the text and y is its baseline.
         this.bitmap = Bitmap.createBitmap (width, height, Bitmap.Config.ARGB_8888);
         this.canvas = new Canvas (this.bitmap);

         this.paint = new Paint ();
         this.paint.setAntiAlias (true);
         this.paint.setSubpixelText (true);
         this.paint.setStyle (Paint.Style.FILL);
         this.paint.setColor (Color.WHITE);
         this.paint.setTextSize (height);
         this.paint.setTextAlign (Paint.Align.CENTER);

         if (isDebug) {
            Paint debugPaint = new Paint ();
            debugPaint.setStyle (Paint.Style.STROKE);
            // The stroke is centred on the bitmap edge and its outer half is clipped, so about 5
            // pixels of red border show inside the bitmap.
            debugPaint.setStrokeWidth (10);
            debugPaint.setColor (Color.RED);
            this.canvas.drawRect (0.0f, 0.0f, width, height, debugPaint);
         }
      }

      public void setTextColor (int color) {
         this.paint.setColor (color);
      }

      public void setTextSize (float textSize) {
         this.paint.setTextSize (textSize);
      }

      public void setTextAlign (Paint.Align align) {
         this.paint.setTextAlign (align);
      }

      public void setAlpha (int alpha) {
         this.paint.setAlpha (alpha);
      }

      public void setTypeface (Typeface typeface) {
         // A null typeface keeps whatever typeface the paint already has.
         if (typeface != null) {
            this.paint.setTypeface (typeface);
         }
      }

      public void drawText (String text, float x, float y) {
         this.canvas.drawText (text, x, y, this.paint);
      }

      public void drawText (String text, float x, float y, int textColor, float textSize,
              Paint.Align textAlign, Typeface typeface) {
         // Set paint settings
         int oldColor = this.paint.getColor ();
         // Saving and then restoring these values limits the overrides to this one draw. Later
         // calls to drawText (text, x, y) use the settings made through the setters.
         float oldTextSize = this.paint.getTextSize ();
         Paint.Align oldTextAlign = this.paint.getTextAlign ();
         Typeface oldTypeface = this.paint.getTypeface ();

         this.paint.setColor (textColor);
         this.paint.setTextSize (textSize);
         this.paint.setTextAlign (textAlign);
         if (typeface != null) {
            this.paint.setTypeface (typeface);
         }

         // Draw text
         this.drawText (text, x, y);

         // Reset old paint values
         this.paint.setColor (oldColor);
         this.paint.setTextSize (oldTextSize);
         this.paint.setTextAlign (oldTextAlign);
         // The previous typeface is restored even when a null typeface left it unchanged.
         this.paint.setTypeface (oldTypeface);
      }

      public void drawText (String text, float x, float y, int textColor, float textSize,
              Paint.Align textAlign, Typeface typeface, int alpha) {
         int oldAlpha = this.paint.getAlpha ();

         this.paint.setAlpha (alpha);
         // The alpha goes into the colour too, which the inner call sets over it.
         this.drawText (text, x, y, Color.argb (alpha, Color.red (textColor), Color.green (textColor), Color.blue (textColor)),
                 textSize, textAlign, typeface);
         this.paint.setAlpha (oldAlpha);
      }

      /**
       * Only the RemoteViews is changed here. The view updates once those RemoteViews are pushed,
       * for example through BaseAppWidgetService.updateAppWidget.
       */
      public void setToImageView (RemoteViews views, int imageViewResourceID) {
         views.setImageViewBitmap (imageViewResourceID, this.bitmap);
      }
   }

   /**
    * Callers use this to add extras to an intent. It runs after the standard extras are added, so
    * it can overwrite them, including the widget ID.
    */
   protected interface BaseAppWidgetAddIntentExtras {
      public void addExtras (Intent intent);
   }

   protected long getDoubleClickMS () {
      return DOUBLE_CLICK_MS;
   }

    /**
     * Create a new PendingIntent. Returns null if intentAction is null/empty.
     *
     * @param intentAction
     * @return PendingIntent Returns new PendingIntent from the supplied intent,
     * or null if intentAction is null/empty.
     */
   protected PendingIntent getAppWidgetClickIntent (String intentAction) {
      // Same as passing a null extras callback: only the widget ID is added.
      return this.getAppWidgetClickIntent (intentAction, null);
   }

   protected PendingIntent getAppWidgetClickIntent (String intentAction,
       BaseAppWidgetAddIntentExtras extrasCallback) {
      PendingIntent pendingIntent = null;

      if (!TextUtils.isEmpty (intentAction)) {
         // Define a new service intent
         Intent intent = new Intent (AppContext.getContext (), this.getAppWidgetServiceClass ());
         // The PendingIntent uses request code widgetID with FLAG_UPDATE_CURRENT. Two actions for
         // one widget get separate PendingIntents. Repeating the same action for that widget
         // reuses one PendingIntent, and the latest extras replace the earlier ones.
         intent.setAction (intentAction);
         // Add widget ID as a PendingIntent extra
         intent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetID);
         // Add any other custom PendingIntent extras
         if (extrasCallback != null) {
            extrasCallback.addExtras (intent);
         }
         // Define a new PendingIntent to handle the service
         pendingIntent = PendingIntent.getService (AppContext.getContext (), this.widgetID,
            intent, PendingIntent.FLAG_UPDATE_CURRENT);
      }

      return pendingIntent;
   }

   protected void updateAppWidget () {
      this.updateAppWidget (null);
   }

   /**
    * Starts the AppWidget update service.
    */
   protected void updateAppWidget (BaseAppWidgetAddIntentExtras extrasCallback) {
      // Define a new service intent
      Intent intent = new Intent (AppContext.getContext (), this.getAppWidgetServiceClass ());
      // This must match the action string onStartCommand tests. With the widget ID set, the
      // service refreshes only this widget's view, although update runs for every widget.
      intent.setAction ("valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE");
      intent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetID);
      // Add custom AppWidget functionality using the extras callback
      if (extrasCallback != null) {
         extrasCallback.addExtras (intent);
      }
      // Send the service intent to the AppWidget service
      AppContext.getContext ().startService (intent);
   }

   protected void launchAppWidgetConfigurationActivity () {
      this.launchAppWidgetConfigurationActivity (null);
   }

   /**
    * Starts the AppWidget configuration activity.
    */
   protected void launchAppWidgetConfigurationActivity (
           BaseAppWidgetAddIntentExtras extrasCallback) {
      // Create the intent used to launch the configuration activity
      Intent intent = new Intent (AppContext.getContext (),
              this.getAppWidgetConfigurationActivityClass ());
      // Needed because startActivity is called on a context that is not necessarily an Activity.
      intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetID);
      // This tells the configuration activity to call initializeFromExistingAppWidget with this
      // intent.
      intent.putExtra ("appWidgetLaunched", true);

      // Prepare configuration activity AppWidget specific values
      this.setAppWidgetValuesForConfigurationActivity (intent);
      // Add custom AppWidget functionality using the extras callback
      if (extrasCallback != null) {
         // Runs after setAppWidgetValuesForConfigurationActivity, so the callback can override
         // those values.
         extrasCallback.addExtras (intent);
      }
      // Launch the AppWidget confiuration activity
      AppContext.getContext ().startActivity (intent);
   }
}
