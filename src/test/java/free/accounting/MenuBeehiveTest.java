/*
 * Exercises the menu activity that a widget tap opens, with the accounting app installed at
 * version 111 unless a test installs 112. Each menu is built from an intent whose data URI carries
 * the widget id. Buttons are found by their visible text and clicked, and each test checks the
 * intent that was started, the preferences saved under the widget's keys, or the data request read
 * through Home. Results from the other app are fed back with receiveResult. The tests cover the
 * plain buttons, account and date selection, currency selection from version 112, both refresh
 * paths, and how the menu is sized to the screen.
 */
package free.accounting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.Home;
import unnamed.WidgetUpdater;

/** The menu that tapping the widget opens. */
@RunWith(RobolectricTestRunner.class)
public class MenuBeehiveTest {
    private final Home home = new Home();
    /**
     * Id of the widget added before each test; it forms the suffix of preference keys such as
     * category<id>_0 and currency<id>.
     */
    private int id;

    @Before
    public void addWidget() {
        // Version 111 is below the 112 that currency selection needs, so the currency test first
        // sees the not-available toast.
        home.installHandWallet(111);
        id = home.addWidget(BudgetControlWidgetProvider1.class);
        // Reads off the request that the new widget made, so each later lastRequest check sees
        // only what the menu itself caused.
        home.lastRequest();
    }

    /** The menu as the widget's click opens it. */
    private MenuBeehive open(String data) {
        // The widget id is the last segment of the data URI; the currency test opens a URI without
        // it and gets appWidgetId -1.
        return Robolectric.buildActivity(MenuBeehive.class, new Intent(home.app, MenuBeehive.class).setData(Uri.parse(data))).setup().get();
    }

    private MenuBeehive open() {
        return open("URI_SCHEME://widget/id/" + id);
    }

    private static void press(Activity menu, String word) {
        ArrayList<View> found = new ArrayList<>();
        // The search covers only the data_selection_beehive container and requires exactly one
        // match, so a label that is missing or appears twice fails before any click.
        menu.findViewById(R.id.data_selection_beehive).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    private static Intent started(Activity menu) {
        // Each call takes the next started intent off the shadow's queue, so a second call returns
        // a later intent or null.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void simpleButtonsStartTheirScreenAndCloseTheMenu() {
        MenuBeehive menu = open();
        press(menu, "HandWallet");
        assertEquals("mediavision.handwallet.HandWalletActivity", started(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());

        // A fresh menu is opened for each button because most of these clicks finish the menu.
        menu = open();
        press(menu, "New action");
        assertEquals("mediavision.handwallet.intent.NEW_ACTION", started(menu).getAction());
        assertTrue(menu.isFinishing());

        menu = open();
        press(menu, "Display");
        assertEquals(PreferencesDisplay.class.getName(), started(menu).getComponent().getClassName());

        menu = open();
        press(menu, "Options");
        Intent options = started(menu);
        assertEquals(PreferencesGeneral.class.getName(), options.getComponent().getClassName());
        // The options screen receives the widget id under appWidgetID so it edits this widget's
        // keys.
        assertEquals(id, options.getIntExtra("appWidgetID", 0));
        assertTrue(menu.isFinishing());

        menu = open();
        press(menu, "Exit");
        assertTrue(menu.isFinishing());
    }

    @Test
    public void accountsAreChosenInTheOtherAppAndChangesRequestData() {
        MenuBeehive menu = open();
        press(menu, "Accounts");
        Intent accounts = started(menu);
        assertEquals("mediavision.handwallet.intent.PREF_ACCOUNTS", accounts.getAction());
        // All 17 category slots are sent; before any account is chosen, the last slot holds -1.
        assertEquals(17, accounts.getLongArrayExtra("categories").length);
        assertEquals(-1L, accounts.getLongArrayExtra("categories")[16]);

        // Returned ids are stored by position, 4 under category<id>_0 and 9 under category<id>_1.
        // One request for this widget then carries the provider's class name and the ids, and the
        // menu stays open.
        shadowOf(menu).receiveResult(accounts, Activity.RESULT_OK, new Intent().putExtra("categories", new long[] {4L, 9L}));
        assertEquals(9L, WidgetUpdater.getLongPref(home.app, "category" + id + "_1", 0));
        Intent request = home.lastRequest();
        assertArrayEquals(new int[] {id}, request.getIntArrayExtra("appWidgetIds"));
        assertEquals(BudgetControlWidgetProvider1.class.getName(), home.parameters(request, id).getString("appClassName"));
        assertArrayEquals(new long[] {4L, 9L}, java.util.Arrays.copyOf(home.parameters(request, id).getLongArray("categories"), 2));
        assertFalse(menu.isFinishing());

        // These three results must not send a request: the same list again, a result flagged
        // accountListChanged false, and a cancelled one. Slot 0 still holding 4 shows that 5 and 6
        // were not saved.
        shadowOf(menu).receiveResult(accounts, Activity.RESULT_OK, new Intent().putExtra("categories", new long[] {4L, 9L}));
        shadowOf(menu).receiveResult(accounts, Activity.RESULT_OK, new Intent()
                .putExtra("accountListChanged", false).putExtra("categories", new long[] {5L}));
        shadowOf(menu).receiveResult(accounts, Activity.RESULT_CANCELED, new Intent().putExtra("categories", new long[] {6L}));
        assertNull(home.lastRequest());
        assertEquals(4L, WidgetUpdater.getLongPref(home.app, "category" + id + "_0", 0));
    }

    @Test
    public void theCurrencyIsChosenFromVersion112() {
        MenuBeehive menu = open();
        press(menu, "Currency");
        // Below version 112 the button only shows the not-available toast and starts nothing.
        assertEquals(home.app.getString(R.string.this_option_not_available_in_this_version), ShadowToast.getTextOfLatestToast());
        assertNull(started(menu));

        home.installHandWallet(112);
        menu = open();
        press(menu, "Currency");
        Intent comboBox = started(menu);
        assertEquals("mediavision.handwallet.intent.COMBO_BOX", comboBox.getAction());
        assertEquals(1005, comboBox.getIntExtra("comboBoxType", 0));
        // The chosen id 7 is saved under currency<id> and sent as currencyID in the data request,
        // after which the menu closes.
        shadowOf(menu).receiveResult(comboBox, Activity.RESULT_OK, new Intent().putExtra("selectedID", 7L));
        assertEquals(7L, WidgetUpdater.getLongPref(home.app, "currency" + id, 0));
        assertEquals(7L, home.parameters(home.lastRequest(), id).getLong("currencyID"));
        assertTrue(menu.isFinishing());

        // With no id in the URI there is no widget to save for, so the same kind of result only
        // shows the cannot-save toast and the menu stays open.
        menu = open("URI_SCHEME://widget/");
        assertEquals(-1, menu.appWidgetId);
        shadowOf(menu).receiveResult(comboBox, Activity.RESULT_OK, new Intent().putExtra("selectedID", 8L));
        assertEquals(home.app.getString(R.string.cannot_save_settings_please_try_later), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void datesAreChosenInTheOtherApp() {
        // The saved time policy and end date are what the date screen is started with;
        // selectedDayInMonth, which was never saved, arrives as 1.
        WidgetUpdater.putIntPref(home.app, "timePolicy" + id, 4);
        WidgetUpdater.putLongPref(home.app, "endDate" + id, 2000L);
        MenuBeehive menu = open();
        press(menu, "Dates");
        Intent dates = started(menu);
        assertEquals("mediavision.handwallet.intent.DATE_SELECT", dates.getAction());
        assertEquals(4, dates.getShortExtra("timePolicy", (short) 0));
        assertEquals(2000L, dates.getLongExtra("endTime", 0));
        assertEquals(1, dates.getShortExtra("selectedDayInMonth", (short) 0));

        // The result's values are saved under the widget's keys, and the request carries startDate
        // 1000 and endDate 5000, taken from the returned startTime and endTime.
        shadowOf(menu).receiveResult(dates, Activity.RESULT_OK, new Intent().putExtra("timePolicy", (short) 3)
                .putExtra("startTime", 1000L).putExtra("endTime", 5000L).putExtra("selectedDayInMonth", (short) 10));
        assertEquals(3, WidgetUpdater.getIntPref(home.app, "timePolicy" + id, 0));
        assertEquals(1000L, WidgetUpdater.getLongPref(home.app, "startDate" + id, 0));
        assertEquals(10, WidgetUpdater.getIntPref(home.app, "selectedDayInMonth" + id, 0));
        Bundle request = home.parameters(home.lastRequest(), id);
        assertEquals(1000L, request.getLong("startDate"));
        assertEquals(5000L, request.getLong("endDate"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void refreshAsksForDataOfEveryWidget() {
        // Adds a second widget from the other provider and reads off its creation request, so the
        // refresh request is the latest one.
        int second = home.addWidget(BudgetControlWidgetProvider2.class);
        home.lastRequest();
        MenuBeehive menu = open();
        press(menu, "Refresh");
        // A single refresh request covers both widgets, in the order they were added.
        assertArrayEquals(new int[] {id, second}, home.lastRequest().getIntArrayExtra("appWidgetIds"));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theOlderRefreshBroadcastsTheUpdateWithItsProvidersWidgets() {
        // A bound widget with id 77 from another package's provider gives the older refresh
        // something to find.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("mediavision.budgetcontrol", "mediavision.budgetcontrol.BudgetControlWidgetProvider");
        shadowOf(home.manager).addBoundWidget(77, info);
        MenuBeehive menu = open();
        // refreshPressed1 is called directly with a null view; it broadcasts the standard update
        // action to that provider, carrying only that provider's widget ids.
        menu.refreshPressed1(null);
        List<Intent> sent = shadowOf(home.app).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(info.provider, update.getComponent());
        assertArrayEquals(new int[] {77}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theMenuIsSizedToTheScreen() {
        // At mdpi one dp is one pixel, so the sizes are in pixels: the width is nine tenths of the
        // screen width, 720 × 0.9 = 648, with a 798 height and a 50 pixel gap.
        RuntimeEnvironment.setQualifiers("w720dp-h1280dp-mdpi");
        MenuBeehive menu = open();
        assertEquals(id, menu.appWidgetId);
        ViewGroup.LayoutParams params = menu.dataSelectionLayout.getLayoutParams();
        assertEquals(648, params.width);
        assertEquals(798, params.height);
        assertEquals(50, menu.mainGap1.getLayoutParams().height);

        // On a 400 by 600 screen the menu is square, 400 × 0.9 = 360 on each side, and mainGap1
        // stays null.
        RuntimeEnvironment.setQualifiers("w400dp-h600dp-mdpi");
        menu = open();
        assertEquals(360, menu.dataSelectionLayout.getLayoutParams().width);
        assertEquals(360, menu.dataSelectionLayout.getLayoutParams().height);
        assertNull(menu.mainGap1);
    }
}
