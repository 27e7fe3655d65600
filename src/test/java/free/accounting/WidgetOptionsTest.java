/*
 * Tests the per-widget options screen and the maintenance screen for one widget of provider 2 that
 * has received a Cash row. Both screens take the widget id from the appWidgetID extra and keep
 * their entries under keys ending in that id. Option changes are checked on the redrawn widget or
 * in the default shared preferences. The options screen must hold an entry whose intent opens
 * maintenance for the same widget. Maintenance summaries are read by position, first for a known
 * widget with the app installed, then for an unknown id with the app removed.
 */
package free.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Home;
import unnamed.WidgetUpdater;

/** One widget's options (PreferencesGeneral) and its maintenance screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetOptionsTest {
    private final Home home = new Home();
    private int id;

    @Before
    public void addWidget() {
        home.installHandWallet(200);
        id = home.addWidget(BudgetControlWidgetProvider2.class);
        home.send(home.response(BudgetControlWidgetProvider2.class, 2, id, new Object[][] {{1L, "Cash", 250, 0, 5, 1, 0}}));
    }

    private <T extends PreferenceActivity> T open(Class<T> screen) {
        // appWidgetID tells each screen whose keys to use; it is the id from @Before unless a test
        // assigns id first.
        return Robolectric.buildActivity(screen, new Intent(home.app, screen).putExtra("appWidgetID", id)).setup().get();
    }

    @Test
    public void optionsAreSavedForTheWidgetAndRedrawIt() {
        PreferencesGeneral options = open(PreferencesGeneral.class);
        Home.choose(options.findPreference("showActions" + id), false);
        assertEquals("", home.text(id, R.id.textview_catamount1));
        Home.choose(options.findPreference("showTotal" + id), true);
        assertTrue(home.shown(id, R.id.framelayout_cattotal));
        Home.choose(options.findPreference("showLastUpdate" + id), false);
        assertFalse(home.shown(id, R.id.linearlayout_lastupdate));
        Home.choose(options.findPreference("compareCategories" + id), false);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home.app).getBoolean("compareCategories" + id, true));
        Preference title = options.findPreference("widgetTitle" + id);
        Home.choose(title, "Household");
        assertEquals("Household", title.getSummary());
        assertEquals("Household", home.text(id, R.id.textview_title));
        // A custom title replaces the widget title and leaves the second title part empty.
        assertEquals("", home.text(id, R.id.textview_title_what));

        Intent maintenance = null;
        // After the loop, maintenance holds the intent of the last entry on the screen that has
        // one.
        for (int i = 0; i < options.getPreferenceScreen().getPreferenceCount(); i++) {
            Intent intent = options.getPreferenceScreen().getPreference(i).getIntent();
            maintenance = intent == null ? maintenance : intent;
        }
        assertEquals(PreferencesMaintenance.class.getName(), maintenance.getComponent().getClassName());
        assertEquals(id, maintenance.getIntExtra("appWidgetID", 0));
    }

    private static String summary(PreferenceActivity screen, int entry) {
        return String.valueOf(screen.getPreferenceScreen().getPreference(entry).getSummary());
    }

    @Test
    public void maintenanceShowsVersionsWidgetAndCommunication() {
        // Saved request and response times, plus response type 2, feed the communication entry,
        // which labels that response as no change.
        WidgetUpdater.putLongPref(home.app, "lastRequest" + id, 2000000L);
        WidgetUpdater.putLongPref(home.app, "lastResponse" + id, 1000000L);
        WidgetUpdater.putIntPref(home.app, "lastResponseType" + id, 2);
        PreferencesMaintenance screen = open(PreferencesMaintenance.class);
        // Entries are read by index, so these checks depend on the order of entries on the
        // maintenance screen.
        assertEquals("3.51", summary(screen, 0));
        assertEquals("v200", summary(screen, 1));
        assertEquals("2", summary(screen, 2));
        assertEquals(String.valueOf(id), summary(screen, 3));
        assertEquals("Last response (no change):\n" + WidgetUpdater.formatDate(1000000L) + "\nLast request for data:\n"
                + WidgetUpdater.formatDate(2000000L), summary(screen, 4));
        assertEquals(WidgetUpdater.formatDate(1709337600000L), summary(screen, 5));
    }

    @Test
    public void maintenanceOfAnUnknownWidgetWithoutTheApp() {
        // 99 is an id that no widget was created with; assigning it before open makes the screen
        // read keys that nothing wrote.
        id = 99;
        // With the package removed, the second entry's summary is empty.
        shadowOf(home.app.getPackageManager()).removePackage("mediavision.handwallet");
        PreferencesMaintenance screen = open(PreferencesMaintenance.class);
        assertEquals("", summary(screen, 1));
        assertEquals("0", summary(screen, 2));
        // With no saved times, both lines read unknown, and the request line comes before the
        // response line.
        assertEquals("Last request for data:\nunknown\nLast response:\nunknown", summary(screen, 4));
        assertEquals("unknown", summary(screen, 5));
    }
}
