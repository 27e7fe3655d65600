/*
 * Checks the widget's drawing rules by sending made-up data responses to one widget of the first
 * provider and reading back its texts, visibility and bar bitmaps. Each test writes the widget's
 * settings through WidgetUpdater before calling respond, so the redraw the response triggers uses
 * them; a second respond after a settings change redraws the same widget. Native graphics mode
 * makes the bar bitmaps hold real pixels that barLength can count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import free.accounting.BudgetControlWidgetProvider1;
import free.accounting.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the widget's drawing rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetRulesTest {
    private final Home home = new Home();
    private int id;

    /**
     * Runs before each test, so every test starts with a fresh widget whose id is in id.
     */
    @Before
    public void addWidget() {
        // Version 200 is at or above 111, so the widget asks for data by broadcast and not through
        // the service.
        home.installHandWallet(200);
        id = home.addWidget(BudgetControlWidgetProvider1.class);
    }

    /**
     * Suffix 1 matches the first provider's response action; viewCurrency is the currency the
     * widget shows its numbers in, and 0 leaves it unset.
     */
    private void respond(long viewCurrency, Object[]... accounts) {
        home.send(home.response(BudgetControlWidgetProvider1.class, 1, id, accounts).putExtra("currency", viewCurrency));
    }

    /** How many of the bar's 120 pixels are painted, along its middle line. */
    private int barLength(int barId) {
        // Works only once a response has drawn the bar, since the view must hold a bitmap
        // drawable.
        Bitmap bar = ((BitmapDrawable) ((ImageView) home.view(id, barId)).getDrawable()).getBitmap();
        int painted = 0;
        for (int x = 0; x < bar.getWidth(); x++) {
            // A pixel counts as painted when it is not fully transparent zero; row 3 runs through
            // the middle of the bar.
            painted += bar.getPixel(x, 3) != 0 ? 1 : 0;
        }
        return painted;
    }

    @Test
    public void barsShareOneScaleOnlyWhenAccountsAreCompared() {
        // Three accounts in one currency: two with no budget and one that has spent 50 of a budget
        // of 200.
        respond(0, new Object[] {1L, "Small", 100, 0, 5, 1, 0}, new Object[] {2L, "Large", 400, 0, 5, 1, 0},
                new Object[] {3L, "Budgeted", 50, 200, 5, 1, 0});
        // Compared, every bar shares the scale of the largest value, 400: 100 / 400 × 120 = 30
        // pixels.
        assertEquals(30, barLength(R.id.imageview_cat1));
        assertEquals(120, barLength(R.id.imageview_cat2));
        // spent 50 of 200: a bar to 12% of 400 and the budget line on to 50%
        assertEquals(60, barLength(R.id.imageview_cat3));

        // With comparison off, each bar is scaled to its own values instead of the shared maximum.
        WidgetUpdater.putBooleanPref(home.app, "compareCategories" + id, false);
        respond(0, new Object[] {1L, "Small", 100, 0, 5, 1, 0}, new Object[] {2L, "Large", 400, 0, 5, 1, 0},
                new Object[] {3L, "Budgeted", 50, 200, 5, 1, 0});
        // Small is now measured against itself and fills all 120 pixels; Budgeted is 50 of its own
        // 200, 25% of 120 = 30.
        assertEquals(120, barLength(R.id.imageview_cat1));
        assertEquals(30, barLength(R.id.imageview_cat3));
    }

    @Test
    public void averagesDivideByThePeriodsDays() {
        // The period is 28 days and Food spent 280: setting 2 gives 280 / (28 / 7) = 70, setting 1
        // gives 280 / 28 = 10.
        WidgetUpdater.putLongPref(home.app, "calculateAVG" + id, 2);
        respond(0, new Object[] {1L, "Food", 280, 0, 5, 1, 0});
        assertEquals("70", home.text(id, R.id.textview_catamount1));
        // The title image shows only while averages are on.
        assertTrue(home.shown(id, R.id.imageview_title));

        WidgetUpdater.putLongPref(home.app, "calculateAVG" + id, 1);
        respond(0, new Object[] {1L, "Food", 280, 0, 5, 1, 0});
        assertEquals("10", home.text(id, R.id.textview_catamount1));
    }

    @Test
    public void missingExchangeRatesHideTheNumbers() {
        WidgetUpdater.putBooleanPref(home.app, "showTotal" + id, true);
        // The view currency is 5 and the account is in 6; a rateUsed of -1 marks that no rate was
        // found for this account.
        home.send(home.response(BudgetControlWidgetProvider1.class, 1, id, new Object[][] {{1L, "Euro", 90, 0, 6, 1, 0}})
                .putExtra("currency", 5L).putExtra("category0rateUsed", -1.0));
        // The amount and the total go blank, and the account's second line shows the missing-rates
        // text instead.
        assertEquals("", home.text(id, R.id.textview_catamount1));
        assertEquals(home.app.getString(R.string.exchange_rates_missing), home.text(id, R.id.textview_sec_cat1));
        assertEquals("", home.text(id, R.id.textview_catamounttotal));

        // The response-wide flag replaces the whole list with the big explanation.
        home.send(home.response(BudgetControlWidgetProvider1.class, 1, id, new Object[][] {{1L, "Euro", 90, 0, 6, 1, 0}})
                .putExtra("currency", 5L).putExtra("currencyExchangeRatesMissing", true));
        assertTrue(home.shown(id, R.id.big_explanations));
        assertEquals(home.app.getString(
                R.string.exchange_rates_are_missing_change_currency_or_start_handwallet_and_download_exchange_rates),
                home.text(id, R.id.big_explanations));
    }

    @Test
    public void aTotalOfMixedCurrenciesAsksForOneCurrency() {
        WidgetUpdater.putBooleanPref(home.app, "showTotal" + id, true);
        // With no view currency, amounts in currencies 5 and 6 can't be added, so the total asks
        // the user to pick one.
        respond(0, new Object[] {1L, "Dollars", 100, 0, 5, 1, 0}, new Object[] {2L, "Euros", 50, 0, 6, 1, 0});
        assertEquals(home.app.getString(R.string.select_currency), home.text(id, R.id.textview_catamounttotal));

        respond(5, new Object[] {1L, "Dollars", 100, 0, 5, 1, 0}, new Object[] {2L, "Euros", -30.5, 0, 6, 1, 0});
        // With view currency 5 every rateUsed is 1.0: 100 + (-30.5) = 69.5, shown without its
        // fraction as 69.
        assertEquals("69", home.text(id, R.id.textview_catamounttotal));
        WidgetUpdater.putBooleanPref(home.app, "showTotal" + id, false);
        respond(5, new Object[] {1L, "Dollars", 100, 0, 5, 1, 0});
        // With the total turned off, its whole frame is hidden.
        assertFalse(home.shown(id, R.id.framelayout_cattotal));
    }

    @Test
    public void datePatternsAndSeparators() {
        // Index 0 and every index from 9 on give the patterns shown; formats 6 and 9 both put
        // month before day without a year.
        String[] patterns = {"", "dd.MM.yyyy", "dd.MM.yy", "dd.MM", "MM.dd.yyyy", "MM.dd.yy", "MM.dd", "yyyy.MM.dd", "yy.MM.dd", "MM.dd"};
        for (short format = 0; format < patterns.length; format++) {
            assertEquals(patterns[format], WidgetUpdater.buildDatePattern(".", format));
        }
        // Separator and format are app-wide settings, not per widget, so their keys carry no
        // widget id.
        WidgetUpdater.putStringPref(home.app, "dateSeparator", "3");
        WidgetUpdater.putStringPref(home.app, "dateFormat", "4");
        respond(0, new Object[] {1L, "Cash", 1, 0, 5, 1, 0});
        // Format 4 is month, day, four-digit year, and separator 3 comes out as a dot.
        assertEquals("03.01.2024", home.text(id, R.id.textview_title));
        WidgetUpdater.putStringPref(home.app, "dateSeparator", "9");
        WidgetUpdater.putStringPref(home.app, "dateFormat", "x");
        respond(0, new Object[] {1L, "Cash", 1, 0, 5, 1, 0});
        // Values the code doesn't know fall back to day/month/two-digit year with a slash.
        assertEquals("01/03/24", home.text(id, R.id.textview_title));
    }
}
