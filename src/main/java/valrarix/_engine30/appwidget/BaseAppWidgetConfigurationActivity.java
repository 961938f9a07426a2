package valrarix._engine30.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import valrarix._engine30.AppContext;
import valrarix._engine30.BaseWallpaperSettingsActivity;
import valrarix._engine30.R;

public abstract class BaseAppWidgetConfigurationActivity extends BaseWallpaperSettingsActivity {
   /**
    * Stays INVALID until read from the launch intent. updateAppWidget resets it to INVALID once
    * the update has been sent.
    */
   protected int widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;

   protected abstract Class<? extends BaseAppWidgetService> getAppWidgetServiceClass ();

   protected int getConfigurationActivityLayoutResourceID () {
      return R.layout.baseappwidget_configurationactivity;
   }

   @Override
   public void onCreate (Bundle savedInstanceState) {
      super.onCreate (savedInstanceState);

      // Get Intent and retrieve widget ID exra
      Intent intent = this.getIntent ();
      boolean isWidgetLaunch = false;
      Bundle intentBundle = intent.getExtras ();
      if (intentBundle != null) { // Get widget ID extra, if it exists, from Intent
         // A missing extra yields INVALID_APPWIDGET_ID, which leads to the early-exit branch
         // below.
         this.widgetID = intentBundle.getInt (AppWidgetManager.EXTRA_APPWIDGET_ID,
                 AppWidgetManager.INVALID_APPWIDGET_ID);
         isWidgetLaunch = intentBundle.getBoolean ("appWidgetLaunched", false);
      }

      if (this.widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
         // Set up result intent to cancel it if needed
         Intent resultIntent = new Intent ();
         resultIntent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetID);
         // RESULT_CANCELED with the widget ID is the default result. Leaving by the back key or
         // the cancel button reports a cancellation; only updateAppWidget switches the result to
         // RESULT_OK.
         this.setResult (Activity.RESULT_CANCELED, resultIntent);
      }
      else { // No ID was passed in, exit out of this configuration screen
         this.setResult (Activity.RESULT_CANCELED);
         this.onFinish ();
         this.finish (); // Exit
      }

      // If launching a pre-existing configurable app widget, pull in any pre-defined settings from the AppWidget
      if (isWidgetLaunch) {
         // This runs before setContentView, so views from the layout do not exist yet. It should
         // only read values from the intent.
         this.initializeFromExistingAppWidget (intent);
      }

      // Set the view layout resource to use
      this.setContentView (this.getConfigurationActivityLayoutResourceID ());

      // Define event handlers for button click events
      Button okButton =
              (Button) this.findViewById (AppContext.getResourceID ("baseappwidget_configurationactivity_ok_button", "id"));
      // The buttons are looked up by resource name. A layout returned by
      // getConfigurationActivityLayoutResourceID must contain both IDs, or setOnClickListener is
      // called on null.
      Button cancelButton =
              (Button) this.findViewById (AppContext.getResourceID ("baseappwidget_configurationactivity_cancel_button", "id"));
      okButton.setOnClickListener (new View.OnClickListener () {
         @Override
         public void onClick (View v) {
            // The OK result is set inside updateAppWidget before finish, so the host receives
            // RESULT_OK.
            BaseAppWidgetConfigurationActivity.this.updateAppWidget ();
            BaseAppWidgetConfigurationActivity.this.onFinish ();
            BaseAppWidgetConfigurationActivity.this.finish ();
         }
      });
      cancelButton.setOnClickListener (new View.OnClickListener () {
         @Override
         public void onClick (View v) {
            // Cancel keeps the RESULT_CANCELED set in onCreate.
            BaseAppWidgetConfigurationActivity.this.onFinish ();
            BaseAppWidgetConfigurationActivity.this.finish ();
         }
      });
   }

   protected abstract void initializeFromExistingAppWidget (Intent intent);


   /**
    * The update intent carries no action. In onStartCommand it reaches the create-or-update branch
    * keyed by widget ID, unless isClickAction or isSingleClickAction accepts a null action.
    * Resetting widgetID at the end makes a second call send nothing.
    */
   protected void updateAppWidget () {
       // Update the AppWidget
       if (this.widgetID != AppWidgetManager.INVALID_APPWIDGET_ID) {
          // Create the result intent
          Intent resultIntent = new Intent ();
          // Create the AppWidgetService update intent
          Intent intentAppWidgetUpdate = new Intent (AppContext.getContext (), this.getAppWidgetServiceClass ());
          // Add widget ID extra to result Intent
          resultIntent.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetID);
          // Add widget ID extra to the update Intent
          intentAppWidgetUpdate.putExtra (AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetID);
          // Set result Intent
          this.setResult (Activity.RESULT_OK, resultIntent);
          // Set the AppWidget specific Intent values prior to sending
          this.setAppWidgetUpdateIntentValues (intentAppWidgetUpdate);
          // Send the update intent to the AppWidget service
          this.startService (intentAppWidgetUpdate);
          // Reset AppWidget ID (already updated)
          this.widgetID = AppWidgetManager.INVALID_APPWIDGET_ID;
       }
   }

   protected void onFinish () {
   }

    /**
     * Sets the AppWidget update Intent based on this configuration activities
     * current state.
     * @param intent
     */
   protected abstract void setAppWidgetUpdateIntentValues (Intent intent);
}
