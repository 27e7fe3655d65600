/*
 * Receives a colour chosen in a picker and applies it to one of four sign or exception colour
 * preferences, picked by index, on the display settings screen that owns the click handler. Each
 * branch shows the raw colour in the preference summary, stores a half-transparent form of it
 * under a fixed key, then refreshes the widgets.
 */
package unnamed;

import android.preference.Preference;

import free.accounting.PreferencesDisplay;

/**
 * Indices 0 to 2 select the minus, minus-exception and plus colours, and any other index falls to
 * the plus-exception branch. The listener must be a PreferenceClickHandler, because every branch
 * casts it to reach its display.
 */
public final class ColorPickCallback implements ColorListener {
    public final int index;
    public final Preference.OnPreferenceClickListener listener;

    public ColorPickCallback(final Preference.OnPreferenceClickListener listener, final int index) {
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void onColorSelected(final int color) {
        switch (this.index) {
        case 0:
            final PreferencesDisplay display0 = ((PreferenceClickHandler) this.listener).display;
            display0.setColorSummary(display0.minusColorPref, color);
            // Masking keeps the RGB bits, and adding Integer.MIN_VALUE then sets only the top bit,
            // so alpha becomes 0x80. For example, 0xFF00FF00 becomes 0x0000FF00 and then
            // 0x8000FF00.
            WidgetUpdater.putIntPref(display0, "minusColor", (color & 0xffffff) + Integer.MIN_VALUE);
            display0.refreshWidgets();
            return;

        case 1:
            final PreferencesDisplay display1 = ((PreferenceClickHandler) this.listener).display;
            display1.setColorSummary(display1.minusExceptionColorPref, color);
            WidgetUpdater.putIntPref(display1, "minusExceptionColor", (color & 0xffffff) + Integer.MIN_VALUE);
            display1.refreshWidgets();
            return;

        case 2:
            final PreferencesDisplay display2 = ((PreferenceClickHandler) this.listener).display;
            display2.setColorSummary(display2.plusColorPref, color);
            WidgetUpdater.putIntPref(display2, "plusColor", (color & 0xffffff) + Integer.MIN_VALUE);
            display2.refreshWidgets();
            break;

        default:
            final PreferencesDisplay display3 = ((PreferenceClickHandler) this.listener).display;
            display3.setColorSummary(display3.plusExceptionColorPref, color);
            WidgetUpdater.putIntPref(display3, "plusExceptionColor", (color & 0xffffff) + Integer.MIN_VALUE);
            display3.refreshWidgets();
            break;
        }
    }
}
