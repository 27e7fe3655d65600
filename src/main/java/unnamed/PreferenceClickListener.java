package unnamed;

import android.preference.Preference;

/**
 * Click listener of the display-only maintenance entries; id tells them apart, and a click
 * changes nothing.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int id;

    public PreferenceClickListener(int id) {
        this.id = id;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return true;
    }
}
