package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * On a device the widget service is one for the whole system; Robolectric keeps the widgets in
 * each context's own AppWidgetManager. This shadow hands every context the application's one, so
 * a screen that redraws or looks up widgets reaches those on the home screen.
 */
@Implements(AppWidgetManager.class)
public class SharedAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected static AppWidgetManager getInstance(Context context) {
        return (AppWidgetManager) context.getApplicationContext().getSystemService(Context.APPWIDGET_SERVICE);
    }
}
