/*
 * Drives the widget as the home screen and the accounting app would, through Home: it adds
 * widgets, installs the app at chosen versions, sends broadcasts and checks the views drawn and
 * the requests sent back. The tests follow the widget's life: the install prompt when the app is
 * missing or too old, data requests by broadcast or by service depending on the version, drawing a
 * response and saving it, redrawing from the saved data, and the progress and change messages.
 * Each test builds its state from scratch through the shared Home.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import free.accounting.BudgetControlWidgetProvider1;
import free.accounting.BudgetControlWidgetProvider2;
import free.accounting.InstallHandWallet;
import free.accounting.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The widget on the home screen: what it shows and what it asks the accounting app. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Home home = new Home();
    /**
     * Three accounts in currency 5 with types 1, 2 and 3; only the last has a credit card type.
     * Amounts have fractions so the tests can see how they are cut.
     */
    private static final Object[][] THREE = {
            {11L, "Cash", 250.5, 400, 5, 1, 0},
            {12L, "Bank", 1830, 1500, 5, 2, 0},
            {13L, "Visa", -420.75, -600, 5, 3, 1}};

    @Test
    public void withoutTheAppOrWithAnOldOneTheWidgetAsksToInstallIt() {
        // The app is not installed, so the widget draws the install prompt instead of data.
        int id = home.addWidget(BudgetControlWidgetProvider1.class);
        assertTrue(home.text(id, R.id.big_explanations).startsWith(
                home.app.getString(R.string.in_order_to_use_this_widget_you_need_first_to_install_handwallet)));
        assertEquals(home.app.getString(R.string.pay_attention), home.text(id, R.id.textview_title));
        // Clicking opens the install screen, not the widget's menu.
        home.view(id, R.id.menu_linearlayout).performClick();
        Intent opened = shadowOf(home.app).getNextStartedActivity();
        assertEquals(InstallHandWallet.class.getName(), opened.getComponent().getClassName());

        // Installing a version as low as 10 and re-enabling redraws the prompt asking for a newer
        // version.
        home.installHandWallet(10);
        home.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClassName(home.app, BudgetControlWidgetProvider1.class.getName()));
        assertTrue(home.text(id, R.id.big_explanations).startsWith(home.app.getString(
                R.string.in_order_to_use_this_widget_you_need_first_to_install_a_newer_version_of_handwallet)));
    }

    @Test
    public void updateRedrawsAndAsksForDataOfEveryWidget() {
        home.installHandWallet(111);
        int first = home.addWidget(BudgetControlWidgetProvider1.class);
        // Slot 0 of the first widget names account 12; slots left unset go into the request as -1.
        WidgetUpdater.putLongPref(home.app, "category" + first + "_0", 12L);
        int second = home.addWidget(BudgetControlWidgetProvider2.class);

        // A single broadcast carries both widgets' ids, and each widget's settings go in their own
        // parameters bundle.
        Intent request = home.lastRequest();
        assertEquals("mediavision.handwallet.intent.API_UPDATE_WIDGETS", request.getAction());
        assertEquals("mediavision.handwallet.HandWalletReceiverAPI", request.getComponent().getClassName());
        assertArrayEquals(new int[] {first, second}, request.getIntArrayExtra("appWidgetIds"));
        Bundle parameters = home.parameters(request, first);
        assertEquals(12L, parameters.getLongArray("categories")[0]);
        assertEquals(-1L, parameters.getLongArray("categories")[1]);
        assertEquals(BudgetControlWidgetProvider1.class.getName(), parameters.getString("appClassName"));
        // The sub type follows the provider: 2 for the second provider, 1 for the first.
        assertEquals(2, home.parameters(request, second).getInt("appSubType"));
        // The widget records when it last asked for data.
        assertTrue(WidgetUpdater.getLongPref(home.app, "lastRequest" + second, 0) > 0);
        // the widget is drawn for a present app: no install message, the click opens the menu
        assertFalse(home.shown(first, R.id.big_explanations));

        // Sent without a target class, REFRESH_ALL still reaches the widget, and the new request
        // covers every widget.
        home.send(new Intent(Home.ACTION + "REFRESH_ALL"));
        assertArrayEquals(new int[] {first, second}, home.lastRequest().getIntArrayExtra("appWidgetIds"));
        // REFRESH_ONE names its widget in appWidgetID; the request then carries only that widget,
        // even when the broadcast goes to the first provider's class and the widget belongs to the
        // second.
        home.send(new Intent(Home.ACTION + "REFRESH_ONE").setClassName(home.app, BudgetControlWidgetProvider1.class.getName())
                .putExtra("appWidgetID", second));
        assertArrayEquals(new int[] {second}, home.lastRequest().getIntArrayExtra("appWidgetIds"));
    }

    @Test
    public void anAppBelowVersion111IsAskedThroughItsService() {
        home.installHandWallet(110);
        int id = home.addWidget(BudgetControlWidgetProvider1.class);
        // Below version 111 the request is a start of the app's RemoteService with the same ids
        // and parameters.
        Intent service = shadowOf(home.app).getNextStartedService();
        assertEquals("mediavision.handwallet.RemoteService", service.getComponent().getClassName());
        assertArrayEquals(new int[] {id}, service.getIntArrayExtra("appWidgetIds"));
        assertEquals(1, home.parameters(service, id).getInt("appSubType"));
        // No broadcast went to the app, so nothing is found.
        assertNull(home.lastRequest());
    }

    @Test
    public void aResponseIsDrawnSavedAndRedrawnFromSavedData() {
        home.installHandWallet(200);
        int id = home.addWidget(BudgetControlWidgetProvider1.class);
        WidgetUpdater.putBooleanPref(home.app, "showTotal" + id, true);
        // Format 7 with separator 2 gives a four-digit year first, joined by hyphens.
        WidgetUpdater.putStringPref(home.app, "dateFormat", "7");
        WidgetUpdater.putStringPref(home.app, "dateSeparator", "2");
        home.send(home.response(BudgetControlWidgetProvider1.class, 1, id, THREE).putExtra("currency", 5L));

        assertEquals("2024-03-01", home.text(id, R.id.textview_title));
        assertEquals("Balances", home.text(id, R.id.textview_title_what));
        assertEquals("Cash", home.text(id, R.id.textview_cat1));
        // Fractions are cut toward zero: 250.5 shows 250 and -420.75 shows -420.
        assertEquals("250", home.text(id, R.id.textview_catamount1));
        assertEquals("-420", home.text(id, R.id.textview_catamount3));
        // Only three accounts came, so the fourth row stays empty.
        assertEquals("", home.text(id, R.id.textview_cat4));
        assertEquals("Total", home.text(id, R.id.textview_cattotal));
        // The total is 250.5 + 1830 − 420.75 = 1659.75, shown as 1659.
        assertEquals("1659", home.text(id, R.id.textview_catamounttotal));
        assertTrue(((ImageView) home.view(id, R.id.imageview_cat2)).getDrawable() instanceof BitmapDrawable);
        assertTrue(home.shown(id, R.id.imageview_cat2));
        assertTrue(home.shown(id, R.id.imageview_fi1));
        assertTrue(home.shown(id, R.id.linearlayout_currency));
        assertEquals("Last update:", home.text(id, R.id.textview_lastupdate_label));
        assertEquals(WidgetUpdater.formatDate(1709337600000L), home.text(id, R.id.textview_lastupdate_date));
        // The response is saved per widget under keys starting "data" and the widget id; index 1
        // holds the second account.
        assertEquals("Bank", WidgetUpdater.getStringPref(home.app, "data" + id + "category1Name", ""));
        // Type 1 marks a full data response as the last one received.
        assertEquals(1, WidgetUpdater.getIntPref(home.app, "lastResponseType" + id, 0));

        // a redraw from the saved data, here with another date format
        WidgetUpdater.putStringPref(home.app, "dateFormat", "1");
        // Re-enabling draws from the saved data alone: no new response is sent.
        home.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClassName(home.app, BudgetControlWidgetProvider1.class.getName()));
        assertEquals("01-03-2024", home.text(id, R.id.textview_title));
        assertEquals("Visa", home.text(id, R.id.textview_cat3));
        assertEquals("1830", home.text(id, R.id.textview_catamount2));
        assertEquals("1659", home.text(id, R.id.textview_catamounttotal));
        assertTrue(home.shown(id, R.id.linearlayout_currency));
    }

    @Test
    public void progressMessagesAndChangesShowOnTheWidget() {
        home.installHandWallet(200);
        int id = home.addWidget(BudgetControlWidgetProvider1.class);
        home.send(home.response(BudgetControlWidgetProvider1.class, 1, id, THREE));
        // Clears the requests sent so far, so the check after the sync message sees only the
        // request it causes.
        home.lastRequest();

        // Progress 42.4 shows as a whole 42%.
        home.send(home.to(BudgetControlWidgetProvider1.class, Home.ACTION + "APPWIDGET_BALANCES_PROGRESS_ST1", id).putExtra("progress", 42.4f));
        assertTrue(home.shown(id, R.id.progress_bar_linearlayout));
        assertEquals("42%", home.text(id, R.id.textview_progress_left2));

        // A sync message for account 12, which sits in slot 2, shows in that slot's second line
        // with a spinner while the stage is 1.
        home.send(home.to(BudgetControlWidgetProvider1.class, Home.ACTION + "APPWIDGET_SYNC_PROGRESS_ST1", id)
                .putExtra("accountID", 12L).putExtra("msg", "Syncing").putExtra("progressStage", 1));
        assertEquals("Syncing", home.text(id, R.id.textview_sec_cat2));
        assertTrue(home.shown(id, R.id.linearlayout_sec_cat2));
        assertTrue(home.shown(id, R.id.imageview_pb2));
        // Stage 2 ends the sync: the message and spinner go, and the widget asks again for fresh
        // data.
        home.send(home.to(BudgetControlWidgetProvider1.class, Home.ACTION + "APPWIDGET_SYNC_PROGRESS_ST1", id)
                .putExtra("accountID", 12L).putExtra("msg", "done").putExtra("progressStage", 2));
        assertFalse(home.shown(id, R.id.imageview_pb2));
        assertFalse(home.shown(id, R.id.linearlayout_sec_cat2));
        assertArrayEquals(new int[] {id}, home.lastRequest().getIntArrayExtra("appWidgetIds"));

        // A no-need response changes no amounts; it puts its forced message on slot 0's line and
        // records type 2.
        home.send(home.to(BudgetControlWidgetProvider1.class, Home.ACTION + "APPWIDGET_NONEEDRESPONSE_ST1", id)
                .putExtra("category0clearMessage", true).putExtra("category0forceMessage", "Up to date"));
        assertEquals("Up to date", home.text(id, R.id.textview_sec_cat1));
        assertEquals(2, WidgetUpdater.getIntPref(home.app, "lastResponseType" + id, 0));

        assertFalse(home.shown(id, R.id.linearlayout_imageview_lastupdate_update));
        // Sent without a target class, a change notice reaches the widget and shows its update
        // indicator.
        home.send(new Intent(Home.ACTION + "CHANGED").putExtra("changeType", 1));
        assertTrue(home.shown(id, R.id.linearlayout_imageview_lastupdate_update));

        // Once the app confirms it got a request, the progress bar shows with no percentage, and
        // the drawn accounts stay.
        home.send(home.to(BudgetControlWidgetProvider1.class, Home.ACTION + "APPWIDGET_GOT_REQUEST_ST1", id));
        assertTrue(home.shown(id, R.id.progress_bar_linearlayout));
        assertEquals("", home.text(id, R.id.textview_progress_left2));
        assertEquals("Cash", home.text(id, R.id.textview_cat1));
    }

    @Test
    public void aWidgetOfTheSecondProviderAnswersToItsOwnActions() {
        home.installHandWallet(200);
        int id = home.addWidget(BudgetControlWidgetProvider2.class);
        assertEquals(BudgetControlWidgetProvider2.class.getName(), home.parameters(home.lastRequest(), id).getString("appClassName"));
        // The response uses suffix 2, the second provider's own action.
        home.send(home.response(BudgetControlWidgetProvider2.class, 2, id, THREE));
        assertEquals("Cash", home.text(id, R.id.textview_cat1));
        // The time of the last response is kept in the default shared preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home.app).getLong("lastResponse" + id, 0) > 0);
    }
}
