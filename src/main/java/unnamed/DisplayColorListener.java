/*
 * Takes a picked colour for the display settings screen and, by id, applies it as the font colour
 * (0) or the background colour (any other id). It updates that preference's summary, stores the
 * int, then redraws the widgets.
 */
package unnamed;

import free.accounting.PreferencesDisplay;

public final class DisplayColorListener implements ColorListener {
    public final int id;
    public final PreferencesDisplay display;

    @Override
    public final void onColorSelected(int color) {
        switch (this.id) {
            case 0:
                this.display.setColorSummary(this.display.fontColorPref, color);
                // Stored as a raw ARGB int under "fontColor".
                WidgetUpdater.putIntPref(this.display, "fontColor", color);
                this.display.refreshWidgets();
                return;
            default:
                this.display.setColorSummary(this.display.backgroundColorPref, color);
                WidgetUpdater.putIntPref(this.display, "backgroundColor", color);
                this.display.refreshWidgets();
                return;
        }
    }

    public DisplayColorListener(PreferencesDisplay display, int id) {
        this.id = id;
        this.display = display;
    }
}
