package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import free.accounting.R;

import org.robolectric.RuntimeEnvironment;

/** The Robolectric home screen and the other app as the tests see them. */
public final class Home {
    public static final String ACTION = "mediavision.handwallet.action.";
    public final Application app = RuntimeEnvironment.getApplication();
    public final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    public int addWidget(Class<? extends BaseWidgetProvider> provider) {
        int id = shadowOf(manager).createWidget(provider, R.layout.budgetcontrol_layout);
        idle();
        return id;
    }

    public void installHandWallet(long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "mediavision.handwallet";
        info.setLongVersionCode(versionCode);
        info.versionName = "v" + versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a broadcast as the system or the other app does and lets it be delivered. */
    public void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    public Intent to(Class<? extends BaseWidgetProvider> provider, String action, int widgetId) {
        return new Intent(action).setClassName(app, provider.getName()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    /** A data response for the period 1 to 29 March 2024 (28 days) with the given accounts. */
    public Intent response(Class<? extends BaseWidgetProvider> provider, int suffix, int widgetId, Object[][] accounts) {
        Intent intent = to(provider, ACTION + "APPWIDGET_RESPONSE_ST" + suffix, widgetId);
        intent.putExtra("startDate", 1709251200000L).putExtra("endDate", 1709251200000L + 28 * 86400000L)
                .putExtra("lastUpdate", 1709337600000L);
        // each account: id, name, amount, budget, currency, account type, credit card type
        for (int i = 0; i < accounts.length; i++) {
            Object[] a = accounts[i];
            intent.putExtra("category" + i + "ID", ((Number) a[0]).longValue()).putExtra("category" + i + "Name", (String) a[1])
                    .putExtra("category" + i + "Amount", ((Number) a[2]).doubleValue())
                    .putExtra("category" + i + "AmountTC", ((Number) a[2]).doubleValue())
                    .putExtra("category" + i + "Budget", ((Number) a[3]).doubleValue())
                    .putExtra("category" + i + "Currency", ((Number) a[4]).longValue())
                    .putExtra("category" + i + "rateUsed", 1.0)
                    .putExtra("category" + i + "accountType", ((Number) a[5]).shortValue())
                    .putExtra("category" + i + "ccType", ((Number) a[6]).shortValue());
        }
        return intent;
    }

    public View view(int widgetId, int viewId) {
        return shadowOf(manager).getViewFor(widgetId).findViewById(viewId);
    }

    public String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    public boolean shown(int widgetId, int viewId) {
        return view(widgetId, viewId).getVisibility() == View.VISIBLE;
    }

    /** The data requests sent to the other app since the last call, as broadcasts or service starts. */
    public Intent lastRequest() {
        Intent last = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("mediavision.handwallet".equals(sent.getComponent() == null ? null : sent.getComponent().getPackageName())) {
                last = sent;
            }
        }
        shadowOf(app).clearBroadcastIntents();
        return last;
    }

    /** Changes a setting as its own dialog or box does: the listener first, then the saved value. */
    public static void choose(Preference preference, Object value) {
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            if (preference instanceof ListPreference) {
                ((ListPreference) preference).setValue((String) value);
            } else if (preference instanceof CheckBoxPreference) {
                ((CheckBoxPreference) preference).setChecked((Boolean) value);
            }
        }
    }

    public Bundle parameters(Intent request, int widgetId) {
        return request.getBundleExtra("parameters" + widgetId);
    }
}
