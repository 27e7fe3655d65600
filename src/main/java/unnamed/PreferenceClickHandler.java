/*
 * Handles clicks on the colour entries of the display settings screen, with the behaviour chosen
 * by the action given at construction. Actions 0 and 1 read the stored font or background colour
 * and open a ColorPickerDialog themselves, reporting the choice to a DisplayColorListener. Actions
 * 2, 3, 4 and any other value pass a preference key, a default and a ColorPickCallback to the
 * display's showColorDialog. Every path returns true, so the click counts as handled.
 */
package unnamed;

import android.preference.Preference;

import free.accounting.PreferencesDisplay;

public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
    public final int action;
    public final PreferencesDisplay display;

    public PreferenceClickHandler(final PreferencesDisplay display, final int action) {
        this.action = action;
        this.display = display;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        switch (this.action) {
        case 0:
            ColorPickerDialog fontColorPicker = null;
            int fontColor = -1;
            try {
                // If reading the preference throws, fontColor keeps -1, the same value as the
                // default, so the picker still opens.
                fontColor = WidgetUpdater.getIntPref(this.display, "fontColor", -1);
            } catch (final Exception e) {
                e.toString();
            }
            try {
                fontColorPicker = new ColorPickerDialog(this.display, fontColor, new DisplayColorListener(this.display, 0));
            } catch (final Exception e) {
                e.toString();
            }
            // A failed construction leaves fontColorPicker null, so no dialog shows, yet the click
            // is still reported as handled.
            if (fontColorPicker != null) {
                fontColorPicker.dialog.show();
            }
            return true;

        case 1:
            ColorPickerDialog backgroundColorPicker = null;
            int backgroundColor = -1;
            try {
                // As with the font colour, a failed read leaves -1 in place, so the picker still
                // opens.
                backgroundColor = WidgetUpdater.getIntPref(this.display, "backgroundColor", -1);
            } catch (final Exception e) {
                e.toString();
            }
            try {
                backgroundColorPicker = new ColorPickerDialog(this.display, backgroundColor, new DisplayColorListener(this.display, 1));
            } catch (final Throwable e) {
                e.toString();
            }
            if (backgroundColorPicker != null) {
                backgroundColorPicker.dialog.show();
            }
            return true;

        case 2:
            // Passing this as the callback's listener satisfies the cast that ColorPickCallback
            // makes to reach the display. Callback indices 0 to 3 match actions 2, 3, 4 and the
            // default, in that order.
            this.display.showColorDialog("minusColor", -2130739200, new ColorPickCallback(this, 0));
            return true;

        case 3:
            this.display.showColorDialog("minusExceptionColor", -2130771968, new ColorPickCallback(this, 1));
            return true;

        case 4:
            this.display.showColorDialog("plusColor", -2147458048, new ColorPickCallback(this, 2));
            return true;

        default:
            this.display.showColorDialog("plusExceptionColor", -2139095296, new ColorPickCallback(this, 3));
            return true;
        }
    }
}
