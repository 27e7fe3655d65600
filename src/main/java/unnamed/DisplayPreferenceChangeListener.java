/*
 * Reacts to edits on the display settings screen, with id choosing the setting. Ids 0 and 1 save
 * the date format and separator, 2 and 3 store boolean widget flags, 4 the font size, 5 the
 * background type, and any other id the language. Every branch returns true, so Android also keeps
 * the new value in the preference itself.
 */
package unnamed;

import android.content.Intent;
import android.preference.Preference;

import free.accounting.MyApp;
import free.accounting.PreferencesDisplay;

public final class DisplayPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	public final int id;
	public final PreferencesDisplay display;

	@Override
	public final boolean onPreferenceChange(Preference pref, Object newObj) {
		switch (this.id) {
			case 0:
				this.display.saveStringPreference("dateFormat", newObj);
				return true;
			case 1:
				this.display.saveStringPreference("dateSeparator", newObj);
				// Runs after the new separator is saved, so updateDateFormatEntries sees it.
				this.display.updateDateFormatEntries();
				return true;
			case 2:
				try {
					// A value that is not a Boolean throws ClassCastException, which is caught;
					// nothing is stored, but true is still returned.
					Boolean checked = (Boolean) newObj;
					if (checked != null) {
						WidgetUpdater.putBooleanPref(this.display, "splitLines", checked.booleanValue());
						this.display.refreshWidgets();
					}
				} catch (Exception ignore) {
					ignore.toString();
				}
				return true;
			case 3:
				try {
					Boolean checked = (Boolean) newObj;
					if (checked != null) {
						WidgetUpdater.putBooleanPref(this.display, "invertNumbers", checked.booleanValue());
						this.display.refreshWidgets();
					}
				} catch (Exception ignore) {
					ignore.toString();
				}
				return true;
			case 4:
				try {
					String value = (String) newObj;
					pref.setSummary(value);
					WidgetUpdater.putStringPref(this.display, "fontSize", value);
				} catch (Exception ignore) {
					ignore.toString();
				}
				// Widgets are redrawn even if storing the size failed.
				this.display.refreshWidgets();
				return true;
			case 5:
				try {
					this.display.saveStringPreference("backgroundType", newObj);
					String type = (String) newObj;
					if (type != null) {
						// the background color applies only to the custom background type
						boolean set_color = type.equals("3");
						Preference backgroundColorPref = this.display.backgroundColorPref;
						if (set_color) {
							backgroundColorPref.setEnabled(true);
						} else {
							backgroundColorPref.setEnabled(false);
						}
					}
				} catch (Exception e) {
				}
				return true;
			default:
				String language = (String) newObj;
				if (language == null) {
					language = "";
				}
				// The static language is set before refreshLocale(true) and the refresh request,
				// so both use the new value.
				WidgetUpdater.language = language;
				WidgetUpdater.putStringPref(this.display, "language", WidgetUpdater.language);
				WidgetUpdater.refreshLocale(true);
				WidgetUpdater.requestRefresh(MyApp.appContext, 3);
				// restart the screen so the new language is applied
				Intent intent = this.display.getIntent();
				// NEW_TASK with CLEAR_TASK clears the old task, so the restarted screen is the
				// only one left.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				this.display.finish();
				this.display.startActivity(intent);
				return true;
		}
	}

	public DisplayPreferenceChangeListener(PreferencesDisplay display, int id) {
		this.id = id;
		this.display = display;
	}
}
