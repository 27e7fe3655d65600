/*
 * Holds two calls that need API 26: asking the launcher to pin a widget, with no extras or
 * callback, and starting a foreground service. Callers must check the SDK level before calling.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public abstract class WidgetCompat {

    public static void requestPinWidget(AppWidgetManager manager, ComponentName appWidgetProvider) {
        manager.requestPinAppWidget(appWidgetProvider, null, null);
    }

    public static void startForegroundServiceCompat(Context context, Intent serviceIntent) {
        context.startForegroundService(serviceIntent);
    }
}
