/*
 * Saves each change made on a widget's general settings screen under a key ending in that widget's
 * id, then redraws the widget through AppWidgetManager. The index given at construction picks the
 * setting: one of four boolean toggles or, for any other index, the widget title. Exceptions
 * thrown while casting, storing or redrawing are caught and dropped. The method returns true on
 * every path, so the preference framework keeps the new value even when nothing was stored.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.preference.Preference;

import free.accounting.PreferencesGeneral;

public final class PreferenceChangeHandler implements Preference.OnPreferenceChangeListener {
    /**
     * 0 is showActions, 1 is compareCategories, 2 is showTotal and 3 is showLastUpdate; any other
     * value means the widget title.
     */
    public final int index;
    public final PreferencesGeneral general;

    public PreferenceChangeHandler(final PreferencesGeneral general, final int index) {
        this.index = index;
        this.general = general;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object o) {
        Boolean show;
        switch (this.index) {
        case 0:
            try {
                show = (Boolean) o;
                // A null value skips both the write and the redraw. Because keys carry the widget
                // id, widget 7 stores showActions7, and each widget instance keeps its own flag.
                if (show != null) {
                    WidgetUpdater.putBooleanPref(this.general.activity, "showActions" + this.general.widgetId, show);
                    final AppWidgetManager appWidgetManager0 = AppWidgetManager.getInstance(this.general.activity);
                    WidgetUpdater.updateWidget(this.general.activity, appWidgetManager0, this.general.widgetId, null, 4, "", 0, 2, true);
                }
            } catch (final Exception e) {
                e.toString();
            }
            return true;

        case 1:
            try {
                show = (Boolean) o;
                if (show != null) {
                    // Same store-then-redraw sequence as case 0, only the key prefix differs.
                    WidgetUpdater.putBooleanPref(this.general.activity, "compareCategories" + this.general.widgetId, show);
                    final AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(this.general.activity);
                    WidgetUpdater.updateWidget(this.general.activity, appWidgetManager1, this.general.widgetId, null, 4, "", 0, 2, true);
                }
            } catch (final Exception e) {
                e.toString();
            }
            return true;

        case 2:
            try {
                show = (Boolean) o;
                if (show != null) {
                    WidgetUpdater.putBooleanPref(this.general.activity, "showTotal" + this.general.widgetId, show);
                    final AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(this.general.activity);
                    WidgetUpdater.updateWidget(this.general.activity, appWidgetManager2, this.general.widgetId, null, 4, "", 0, 2, true);
                }
            } catch (final Exception e) {
                e.toString();
            }
            return true;

        case 3:
            try {
                show = (Boolean) o;
                if (show != null) {
                    WidgetUpdater.putBooleanPref(this.general.activity, "showLastUpdate" + this.general.widgetId, show);
                    final AppWidgetManager appWidgetManager3 = AppWidgetManager.getInstance(this.general.activity);
                    WidgetUpdater.updateWidget(this.general.activity, appWidgetManager3, this.general.widgetId, null, 4, "", 0, 2, true);
                }
            } catch (final Exception e) {
                e.toString();
            }
            return true;
        }

        // This is reached only for an index outside 0 to 3, and the value is taken as a String
        // title. A value that is not a String throws on the cast before anything is stored.
        try {
            final String title = (String) o;
            WidgetUpdater.putStringPref(this.general.activity, "widgetTitle" + this.general.widgetId, title);
            // The summary is set after the store call, so if storing throws, the summary keeps its
            // old text.
            preference.setSummary(title);
            final AppWidgetManager appWidgetManager4 = AppWidgetManager.getInstance(this.general.activity);
            WidgetUpdater.updateWidget(this.general.activity, appWidgetManager4, this.general.widgetId, null, 4, "", 0, 2, true);
        } catch (final Exception e) {
        }

        return true;
    }
}
