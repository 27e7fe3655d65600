/*
 * Checks the screen that the widget opens while the accounting app is missing or older than
 * version 11. Each test adds a widget and installs the app at a chosen version through a fresh
 * Home, then builds InstallHandWallet. With no app installed, the screen starts a store view
 * intent and stays open. On returning from the store it either starts a service that asks for the
 * widget's data or, with a version that is still too old, redraws the widget's upgrade text;
 * either way it finishes.
 */
package free.accounting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.Home;

/** The screen the widget opens while the accounting app is missing or too old. */
@RunWith(RobolectricTestRunner.class)
public class InstallHandWalletTest {
    private final Home home = new Home();

    @Test
    public void withoutTheAppTheStoreOpensAndTheVersionIsCheckedOnReturn() {
        int id = home.addWidget(BudgetControlWidgetProvider1.class);
        InstallHandWallet screen = Robolectric.buildActivity(InstallHandWallet.class).setup().get();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=mediavision.handwallet", store.getDataString());
        assertFalse(screen.isFinishing());

        // Version 11 is installed before the result arrives so the return path sees a new enough
        // app; services are cleared first so the only one recorded is the one that receiveResult
        // starts.
        home.installHandWallet(11);
        shadowOf(home.app).clearStartedServices();
        shadowOf(screen).receiveResult(store, Activity.RESULT_OK, null);
        assertArrayEquals(new int[] {id}, shadowOf(home.app).getNextStartedService().getIntArrayExtra("appWidgetIds"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anOldAppStillOnReturnRedrawsTheWidgetsAndCloses() {
        int id = home.addWidget(BudgetControlWidgetProvider1.class);
        InstallHandWallet screen = Robolectric.buildActivity(InstallHandWallet.class).setup().get();
        Intent store = shadowOf(screen).getNextStartedActivity();
        shadowOf(home.app).clearStartedServices();
        // Version 10 is one below the 11 that passes in the last test, so the return path shows
        // the upgrade explanation on the widget instead of starting a service.
        home.installHandWallet(10);
        shadowOf(screen).receiveResult(store, Activity.RESULT_OK, null);
        assertNull(shadowOf(home.app).getNextStartedService());
        assertTrue(home.text(id, R.id.big_explanations).startsWith(home.app.getString(
                R.string.in_order_to_use_this_widget_you_need_first_to_install_a_newer_version_of_handwallet)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withVersion11OrNewerItOnlyAsksForData() {
        home.installHandWallet(11);
        int id = home.addWidget(BudgetControlWidgetProvider1.class);
        shadowOf(home.app).clearStartedServices();
        // Because the app is already new enough, no store intent is started; the screen goes
        // straight to requesting this widget's data and then finishes.
        InstallHandWallet screen = Robolectric.buildActivity(InstallHandWallet.class).setup().get();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertArrayEquals(new int[] {id}, shadowOf(home.app).getNextStartedService().getIntArrayExtra("appWidgetIds"));
        assertTrue(screen.isFinishing());
    }
}
