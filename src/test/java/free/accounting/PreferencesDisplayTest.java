/*
 * Tests the shared display settings screen against a widget of provider 1 that has received one
 * account row named Cash. Each preference is changed through Home.choose, and the assertions then
 * read the widget's redrawn views or the stored values. Colour entries open a picker dialog: the
 * tests touch its hue bar and its saturation-brightness square, press OK, and check the stored
 * int, the coloured summary and the widget. Native graphics mode lets the square be drawn into a
 * bitmap whose pixels are read back.
 */
package free.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Home;
import unnamed.WidgetUpdater;

/** The display settings and their colour pickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesDisplayTest {
    private final Home home = new Home();
    private int id;
    private PreferencesDisplay display;

    @Before
    public void openWithAWidget() {
        home.installHandWallet(200);
        id = home.addWidget(BudgetControlWidgetProvider1.class);
        // Gives the widget a filled first category row before the screen opens, so textview_cat1
        // has text for the font, line and colour checks.
        home.send(home.response(BudgetControlWidgetProvider1.class, 1, id, new Object[][] {{1L, "Cash", 250, 0, 5, 1, 0}}));
        display = Robolectric.buildActivity(PreferencesDisplay.class).setup().get();
    }

    private Preference pref(String key) {
        return display.findPreference(key);
    }

    @Test
    public void fontBackgroundDatesAndNumbers() {
        Home.choose(pref("fontSize"), "16");
        assertEquals("16", pref("fontSize").getSummary());
        // The font size is expected back as a text size of 16 on the widget.
        assertEquals(16f, ((TextView) home.view(id, R.id.textview_cat1)).getTextSize(), 0.01);

        // The colour is stored before type 3 is chosen so the widget background uses it; choosing
        // type 2 then disables the colour entry and leaves a background colour of 0.
        WidgetUpdater.putIntPref(display, "backgroundColor", 0xFF112233);
        Home.choose(display.backgroundTypePref, "3");
        assertTrue(display.backgroundColorPref.isEnabled());
        assertEquals(0xFF112233, ((ColorDrawable) home.view(id, R.id.main_linearlayout).getBackground()).getColor());
        Home.choose(display.backgroundTypePref, "2");
        assertFalse(display.backgroundColorPref.isEnabled());
        assertEquals(0, ((ColorDrawable) home.view(id, R.id.main_linearlayout).getBackground()).getColor());

        // Separator 2 rebuilds the format entries with hyphens, and choosing format 1 shows the
        // widget title in that form.
        Home.choose(display.dateSeparatorPref, "2");
        assertEquals("dd-MM-yyyy", display.dateFormatPref.getEntries()[0]);
        Home.choose(display.dateFormatPref, "1");
        assertEquals("01-03-2024", home.text(id, R.id.textview_title));

        // splitLines adds a line break after the account name; invertNumbers then adds a
        // left-to-right mark, U+200E, after that break.
        Home.choose(pref("splitLines"), true);
        assertEquals("Cash\n", home.text(id, R.id.textview_cat1));
        Home.choose(pref("invertNumbers"), true);
        assertEquals("Cash\n\u200E", home.text(id, R.id.textview_cat1));
    }

    @Test
    public void aNewLanguageIsSavedAppliedAndTheScreenRestarts() {
        home.lastRequest();
        // A new language is saved, made the default Locale, and sent in one data request, and the
        // screen finishes and starts itself again.
        Home.choose(pref("language"), "de");
        assertEquals("de", WidgetUpdater.getStringPref(display, "language", ""));
        assertEquals("de", java.util.Locale.getDefault().getLanguage());
        assertEquals(1, home.lastRequest().getIntArrayExtra("appWidgetIds").length);
        assertTrue(display.isFinishing());
        assertEquals(PreferencesDisplay.class.getName(), shadowOf(display).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDateFormatsFollowTheSavedSeparator() {
        // Values saved before the screen is built are applied at creation: separator 3 gives
        // dotted formats, and background type 3 enables the colour entry.
        WidgetUpdater.putStringPref(display, "dateSeparator", "3");
        WidgetUpdater.putStringPref(display, "backgroundType", "3");
        display = Robolectric.buildActivity(PreferencesDisplay.class).setup().get();
        assertEquals("dd.MM.yyyy", display.dateFormatPref.getEntries()[0]);
        assertTrue(display.backgroundColorPref.isEnabled());
        // An unrecognised separator value falls back to slashes when the entries are rebuilt.
        WidgetUpdater.putStringPref(display, "dateSeparator", "x");
        display.updateDateFormatEntries();
        assertEquals("dd/MM/yyyy", display.dateFormatPref.getEntries()[0]);
    }

    /** Opens a colour entry's picker. */
    private AlertDialog pick(Preference colorPref) {
        // Calls the click listener directly rather than clicking, then idles so the dialog is
        // shown before it is fetched.
        colorPref.getOnPreferenceClickListener().onPreferenceClick(colorPref);
        home.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int color(AlertDialog picker, int viewId) {
        return ((ColorDrawable) picker.findViewById(viewId).getBackground()).getColor();
    }

    @Test
    public void colourPickersSaveEachColourUnderItsOwnKey() {
        // With no saved font colour, the picker's old-colour swatch starts at white.
        AlertDialog picker = pick(display.fontColorPref);
        assertEquals(Color.WHITE, color(picker, R.id.ambilwarna_warnaLama));
        View hue = picker.findViewById(R.id.ambilwarna_viewHue);
        View square = picker.findViewById(R.id.ambilwarna_viewSatBri);
        // Touching the hue bar at half its height and the square's top-right corner, which is full
        // saturation and full brightness, gives pure cyan.
        touch(hue, 0, hue.getMeasuredHeight() / 2f);
        touch(square, square.getMeasuredWidth(), 0);
        assertEquals(Color.CYAN, color(picker, R.id.ambilwarna_warnaBaru));
        home.idle();
        // After the idle pass lays the dialog out, the target marker's left edge sits 6 pixels
        // left of the square's right edge.
        assertEquals(square.getRight() - 6, picker.findViewById(R.id.ambilwarna_target).getLeft());
        // the square shows the chosen hue: white to cyan across, down to black
        Bitmap drawn = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        // The square is drawn for the chosen hue: white at the top left, the pure hue at the top
        // right, and black along the bottom row.
        square.draw(new Canvas(drawn));
        assertNear(Color.WHITE, drawn.getPixel(0, 0));
        assertNear(Color.CYAN, drawn.getPixel(square.getWidth() - 1, 0));
        assertNear(Color.BLACK, drawn.getPixel(square.getWidth() / 2, square.getHeight() - 1));
        // OK saves the colour under fontColor, colours the summary through a span, and redraws the
        // widget text in it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        home.idle();
        assertEquals(Color.CYAN, WidgetUpdater.getIntPref(display, "fontColor", 0));
        assertEquals(Color.CYAN, ((Spanned) display.fontColorPref.getSummary())
                .getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(Color.CYAN, ((TextView) home.view(id, R.id.textview_cat1)).getCurrentTextColor());

        // each bar colour is seeded from its own key, and keeps the top bit of alpha
        Object[][] bars = {{display.minusColorPref, "minusColor"}, {display.minusExceptionColorPref, "minusExceptionColor"},
                {display.plusColorPref, "plusColor"}, {display.plusExceptionColorPref, "plusExceptionColor"},
                {display.backgroundColorPref, "backgroundColor"}};
        for (Object[] bar : bars) {
            // Each key is seeded with 0x80FF0000 before its picker opens; the four bar entries
            // show that seed as their old colour, and the background entry's swatch is not
            // checked.
            WidgetUpdater.putIntPref(display, (String) bar[1], 0x80FF0000);
            picker = pick((Preference) bar[0]);
            if (bar[0] != display.backgroundColorPref) {
                assertEquals(0x80FF0000, color(picker, R.id.ambilwarna_warnaLama));
            }
            touch(picker.findViewById(R.id.ambilwarna_viewHue), 0, 120);
            touch(picker.findViewById(R.id.ambilwarna_viewSatBri), 240, 0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            home.idle();
            // Picking cyan keeps the seed's top alpha bit for the bar colours, giving 0x8000FFFF,
            // while the background colour is saved as opaque cyan.
            assertEquals(bar[0] == display.backgroundColorPref ? Color.CYAN : 0x8000FFFF,
                    WidgetUpdater.getIntPref(display, (String) bar[1], 0));
        }
    }

    /**
     * Only red, green and blue are compared, each within 3, so rounding in the drawn gradients
     * does not fail the check.
     */
    private static void assertNear(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 3);
        assertEquals(Color.green(expected), Color.green(actual), 3);
        assertEquals(Color.blue(expected), Color.blue(actual), 3);
    }

    /**
     * Sends only an ACTION_DOWN event at coordinates local to the view.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }
}
