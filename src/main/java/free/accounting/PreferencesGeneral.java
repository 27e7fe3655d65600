/*
 * Builds, in code, the settings screen for one home-screen widget, identified by the "appWidgetID"
 * extra of the launching intent. Every stored key gets the widget id appended, so several widgets
 * keep separate values. Each entry hands its changes to a PreferenceChangeHandler with its own
 * index. Values picked in other activities come back through onActivityResult. There they are
 * stored under an id-suffixed key and the widget is redrawn at once. A last entry opens the
 * maintenance screen and forwards the same widget id.
 */
package free.accounting;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import unnamed.PreferenceChangeHandler;
import unnamed.WidgetUpdater;
import unnamed.WrappingCheckBoxPreference;
import unnamed.WrappingEditTextPreference;
import unnamed.WrappingPreference;

public class PreferencesGeneral extends PreferenceActivity {

	/**
	 * Set to this activity in onCreate. onActivityResult uses it as the context for the widget
	 * manager and the redraw, so it must not run before onCreate.
	 */
	public PreferencesGeneral activity = null;
	/**
	 * Stays 0 when the launching intent carries no widget id, and the key suffixes then end in 0.
	 */
	public int widgetId = 0;

	@Override
	public final void attachBaseContext(Context context) {
		// Attached before onCreate, so every later resource and preference lookup in this activity
		// goes through the context returned by WidgetUpdater.wrapContext.
		super.attachBaseContext(WidgetUpdater.wrapContext(context));
	}

	@Override
    public final void onActivityResult(int activityRequested, int resultCode, Intent data) {
        super.onActivityResult(activityRequested, resultCode, data);

        // Only request codes 1 and 2 with RESULT_OK are acted on. Other codes and cancelled
        // results leave the stored settings and the widget untouched.
        if (activityRequested == 1) {
            if (resultCode == Activity.RESULT_OK) {
        		try{
	                // A missing "selectedID" extra stores 0, and for widget 7 the key becomes
	                // "whatToShow7". A null result intent throws inside the try and is dropped, so
	                // nothing is stored or redrawn.
	                long selectedAccountID = data.getLongExtra("selectedID", 0);
	                WidgetUpdater.putLongPref(this, "whatToShow"+widgetId, selectedAccountID);
					// update app widget
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
					// Redraws the widget right after storing, so the new choice shows without
					// further user action.
					WidgetUpdater.updateWidget(activity,appWidgetManager,widgetId,null,4, "", 0, 2, true);
        		}catch(Exception ex){ex.toString();}
            } 
        }
        else if (activityRequested == 2) {
            if (resultCode == Activity.RESULT_OK) {
        		try{
	                // Same flow as request code 1, but the chosen id is stored under
	                // "calculateAVG" plus the widget id.
	                long selectedSummaID = data.getLongExtra("selectedID", 0);
	                WidgetUpdater.putLongPref(this, "calculateAVG"+widgetId, selectedSummaID);

					// update app widget
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
					WidgetUpdater.updateWidget(activity,appWidgetManager,widgetId,null,4, "", 0, 2, true);
        		}catch(Exception ex){ex.toString();}
            } 
        }
    }
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		try{
			// getExtras() returns null when the intent has no extras. The resulting exception is
			// caught and widgetId keeps 0, the same value getInt returns when only the key is
			// absent.
			widgetId = getIntent().getExtras().getInt("appWidgetID");
		}catch(Exception ex){
			ex.toString();
		}

		PreferenceManager preferenceManager = getPreferenceManager();
		// The whole screen is built programmatically rather than from an XML resource, and it only
		// becomes visible when setPreferenceScreen runs at the end.
		PreferenceScreen rootScreen = preferenceManager.createPreferenceScreen(this);

		PreferenceCategory preferenceCategory = new PreferenceCategory(this);
		preferenceCategory.setTitle(R.string.what_to_show);
		rootScreen.addPreference(preferenceCategory);

        // display the balance
		CheckBoxPreference incomesAndExpenses = new WrappingCheckBoxPreference(this);
		incomesAndExpenses.setTitle(R.string.balance);
		// A default applies only while nothing is stored under the key, so a new widget starts
		// with the balance shown.
		incomesAndExpenses.setDefaultValue(Boolean.TRUE);
		incomesAndExpenses.setKey("showActions"+widgetId);
		// The second argument differs for each entry (0 to 4 in screen order), so the one handler
		// class receives which setting fired.
		incomesAndExpenses.setOnPreferenceChangeListener(new PreferenceChangeHandler(this,0));
		preferenceCategory.addPreference(incomesAndExpenses);

        // display comparison between certain categories
		try{
			CheckBoxPreference compareCategories = new WrappingCheckBoxPreference(this);
			compareCategories.setTitle(R.string.compare_accounts);
			compareCategories.setSummary(R.string.mark_this_option_if_you_want_to_show_the_accounts_proportionally);
			compareCategories.setKey("compareCategories"+widgetId);
			compareCategories.setDefaultValue(Boolean.TRUE);
			compareCategories.setOnPreferenceChangeListener(new PreferenceChangeHandler(this,1));
			preferenceCategory.addPreference(compareCategories);
		}catch(Exception ex){ex.toString();}


        // display a total
		CheckBoxPreference showTotal = new WrappingCheckBoxPreference(this);
		showTotal.setTitle(R.string.total);
		// Unlike its neighbours, this checkbox sets no default, so it shows unchecked until the
		// user turns it on.
		showTotal.setKey("showTotal"+widgetId);
		showTotal.setOnPreferenceChangeListener(new PreferenceChangeHandler(this,2));
		preferenceCategory.addPreference(showTotal);

        // allow a last update text to be displayed
		CheckBoxPreference showLastUpdate = new WrappingCheckBoxPreference(this);
		showLastUpdate.setTitle(R.string.show_last_update);
		showLastUpdate.setKey("showLastUpdate"+widgetId);
		showLastUpdate.setDefaultValue(Boolean.TRUE);
		showLastUpdate.setOnPreferenceChangeListener(new PreferenceChangeHandler(this,3));
		preferenceCategory.addPreference(showLastUpdate);

		// widget title
        try {
            final Preference widgetTitle = new WrappingEditTextPreference(this);
            widgetTitle.setTitle(R.string.widget_title);
            // The summary is read once, while the screen is built, from this widget's stored
            // title. An unset title gives an empty summary.
            widgetTitle.setSummary(WidgetUpdater.getStringPref(activity,"widgetTitle"+widgetId, ""));
            widgetTitle.setKey("widgetTitle"+widgetId);

            widgetTitle.setOnPreferenceChangeListener(new PreferenceChangeHandler(this,4));
            preferenceCategory.addPreference(widgetTitle);
        }catch(Exception unimportant){}
    
        // link to the preferences screen where general information is displayed
		Preference maintenance = new WrappingPreference(this);
		// The intent forwards widgetId under the same extra name this activity reads, so the
		// maintenance screen reports on the same widget.
		Intent maintenancePreferencesIntent = new Intent(this, PreferencesMaintenance.class);
		maintenancePreferencesIntent.putExtra("appWidgetID", widgetId);
		maintenance.setIntent(maintenancePreferencesIntent);
		maintenance.setTitle(R.string.maintenance);
		// Added to the root screen, not to the category, so it sits below the grouped display
		// options.
		rootScreen.addPreference(maintenance);

		setPreferenceScreen(rootScreen);
	}// end method onCreate

	@Override
	public final void onResume() {
		super.onResume();
	}// end method onResume
}// end class PreferencesGeneral
