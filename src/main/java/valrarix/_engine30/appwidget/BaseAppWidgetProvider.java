package valrarix._engine30.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Base AppWidget provider. It keeps no state: every update and removal is handed on to the one
 * BaseAppWidgetService of this widget type, which holds all the widgets.
 */
public abstract class BaseAppWidgetProvider extends AppWidgetProvider {

   protected abstract Class<? extends BaseAppWidgetService> getAppWidgetServiceClass ();

   @Override
   public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
      super.onUpdate (context, appWidgetManager, appWidgetIds);
      this.startAppWidgetService (context, "valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE", appWidgetIds);
   }

   @Override
   public void onDeleted (Context context, int[] appWidgetIds) {
      super.onDeleted (context, appWidgetIds);
      this.startAppWidgetService (context, "valrarix._engine30.appwidget.ACTION_REMOVE_APPWIDGETS", appWidgetIds);
   }

   // The action and extra names must match the ones BaseAppWidgetService.onStartCommand reads.
   private void startAppWidgetService (Context context, String action, int[] appWidgetIds) {
      Intent intent = new Intent (context, this.getAppWidgetServiceClass ());
      intent.setAction (action);
      intent.putExtra ("appWidgetIDs", appWidgetIds);
      context.startService (intent);
   }
}
