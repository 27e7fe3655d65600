/*
 * Shows a read-only diagnostic screen for one widget, identified by the "appWidgetID" extra. It
 * lists a fixed version string, the installed version of another app package, the widget's
 * provider subtype and its id. It also lists the times of the last data request, response and
 * update, read from id-suffixed stored values. Every row gets a PreferenceClickListener with its
 * own index. All values are read once in onCreate, so the screen reflects the state when it
 * opened.
 */
package free.accounting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import unnamed.PreferenceClickListener;
import unnamed.WidgetSettings;
import unnamed.WidgetUpdater;
import unnamed.WrappingPreference;

public class PreferencesMaintenance extends PreferenceActivity {

	/**
	 * Stays 0 if the intent has no extras or lacks the id.
	 */
	public int widgetId = 0;

	@Override
	public final void attachBaseContext(Context context) {
		// Attached before onCreate, so resource and preference lookups go through the context from
		// WidgetUpdater.wrapContext.
		super.attachBaseContext(WidgetUpdater.wrapContext(context));
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			// A missing extras bundle throws here, is caught, and leaves widgetId at 0.
			widgetId = getIntent().getExtras().getInt("appWidgetID");
		}catch(Exception ex){
			ex.toString();
		}

		PreferenceManager preferenceManager = getPreferenceManager();
		PreferenceScreen rootScreen = preferenceManager.createPreferenceScreen(this);

		// version
		Preference versionPreference = new WrappingPreference(this);
		versionPreference.setTitle(R.string.version);
		versionPreference.setSummary("3.51");
		// Each row gets a PreferenceClickListener with a distinct index, 0 to 5 in screen order.
		versionPreference.setOnPreferenceClickListener(new PreferenceClickListener(0));
		rootScreen.addPreference(versionPreference);

		// Handwallet version number
		Preference handwalletVersionPreference = new WrappingPreference(this);
		handwalletVersionPreference.setTitle(R.string.handwallet_version);
		String handwalletVersionNumber = "";
		try{
			// getPackageInfo throws when that package is not installed. The exception is swallowed
			// and the summary stays the empty string.
			handwalletVersionNumber = getPackageManager().getPackageInfo("mediavision.handwallet", PackageManager.GET_META_DATA).versionName;
		}catch(Exception ex){}
		handwalletVersionPreference.setSummary(handwalletVersionNumber);
		handwalletVersionPreference.setOnPreferenceClickListener(new PreferenceClickListener(1));
		rootScreen.addPreference(handwalletVersionPreference);

		// shows the type of the widget
		Preference widgetTypePreference = new WrappingPreference(this);
		// The summary shows the provider subtype (1 or 2) found for this widget id.
		WidgetSettings thisWidgetSettings = WidgetUpdater.findWidgetProvider(this,widgetId);
		widgetTypePreference.setTitle(R.string.widget_type);
		widgetTypePreference.setSummary(Integer.toString(thisWidgetSettings.appSubType));
		widgetTypePreference.setOnPreferenceClickListener(new PreferenceClickListener(2));
		rootScreen.addPreference(widgetTypePreference);

		// shows the number of the widget e.g. 1,2
		Preference widgetNumberPreference = new WrappingPreference(this);
		widgetNumberPreference.setTitle(R.string.widget_number);
		// Shows the raw widget id, which is 0 when none was passed in.
		widgetNumberPreference.setSummary(Integer.toString(widgetId));
		widgetNumberPreference.setOnPreferenceClickListener(new PreferenceClickListener(3));
		rootScreen.addPreference(widgetNumberPreference);

		// datetime of the last request and response
		Preference lastRequest = new WrappingPreference(this);
		lastRequest.setTitle(R.string.communication_with_handwallet);
		// Each stored time defaults to 0, and below 0 stands for the unknown text rather than a
		// formatted date.
		long lastRequestDate = WidgetUpdater.getLongPref(this, "lastRequest"+widgetId, 0);
		long lastResponseDate = WidgetUpdater.getLongPref(this, "lastResponse"+widgetId, 0);
		String lastResponseVariable = null;
		int lastResponseValue  = WidgetUpdater.getIntPref(this, "lastResponseType"+widgetId, 0);
		// A stored response type of 2 selects the "no change" wording. Any other value, including
		// the default 0, uses the plain response label.
		if(lastResponseValue == 2){
			lastResponseVariable = (String) getText(R.string.last_response_no_change);
		}else{
			lastResponseVariable = (String) getText(R.string.last_response);
		}
		// the last request/response
		String lastRequestDateString = "";
		String lastResponseDateString = "";

		// Only positive times are formatted, and 0 or negative values show the unknown text.
		if(lastRequestDate > 0){
			lastRequestDateString = WidgetUpdater.formatDate(lastRequestDate);
		}else{
			lastRequestDateString = (String) getText(R.string.unknown);
		}
		if(lastResponseDate > 0){
			lastResponseDateString = WidgetUpdater.formatDate(lastResponseDate);
		}else{
			lastResponseDateString = (String) getText(R.string.unknown);
		}

		// display in the good order
		if(lastRequestDate <= lastResponseDate){
			lastRequest.setSummary(
					getText(R.string.last_request_for_data)+"\n" +
					lastRequestDateString + "\n"+
					lastResponseVariable+"\n"+
					lastResponseDateString
					);
		}else{
			lastRequest.setSummary(
					lastResponseVariable+"\n"+
					lastResponseDateString + "\n"+
					getText(R.string.last_request_for_data)+"\n" +
					lastRequestDateString
					);
		}

		lastRequest.setOnPreferenceClickListener(new PreferenceClickListener(4));
		rootScreen.addPreference(lastRequest);

		// last update
		Preference lastUpdate = new WrappingPreference(this);
		lastUpdate.setTitle(R.string.last_update);
		long lastUpdateDate = WidgetUpdater.getLongPref(this, "lastUpdate"+widgetId, 0);
		String lastUpdateDateString = "";
		// Same rule as for request and response: a positive stored time is formatted, otherwise
		// the unknown text is shown.
		if(lastUpdateDate > 0){
			lastUpdateDateString = WidgetUpdater.formatDate(lastUpdateDate);
		}else{
			lastUpdateDateString = (String) getText(R.string.unknown);
		}
		lastUpdate.setSummary(lastUpdateDateString);
		lastUpdate.setOnPreferenceClickListener(new PreferenceClickListener(5));
		rootScreen.addPreference(lastUpdate);

		setPreferenceScreen(rootScreen);
	}// end method onCreate
}// end class PreferencesMaintenance
