/*
 * Tests the launcher activity, which opens a dialog explaining how to add the widget. The dialog
 * text starts with the placing instruction and carries a link. The positive button, labelled auto,
 * pins a widget of provider 1 when pinning is supported; the negative button, labelled manual,
 * starts the home screen; and cancelling the dialog also finishes the launcher. One test lowers
 * the SDK level to show that the dialog is also built on that path.
 */
package free.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.WidgetInstallDialog;

/** The launcher screen and its how-to-add dialog. */
@RunWith(RobolectricTestRunner.class)
public class StubActivityTest {

    /**
     * start sets this field, so each assertion refers to the activity that opened the latest
     * dialog.
     */
    private StubActivity launcher;

    private AlertDialog start() {
        launcher = Robolectric.buildActivity(StubActivity.class).setup().get();
        // The latest dialog is the one this launcher opened, since setup runs it through resume.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void launcherShowsHowToAddTheWidget() {
        AlertDialog dialog = start();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.widget_explanation_text);
        assertTrue(text.getText().toString().startsWith("Press Auto to place the budget widget"));
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://www.youtube.com/watch?v=4lMHyKFl5zo", links[0].getURL());
        assertEquals(launcher.getString(R.string.widget_install_btn_auto),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(launcher.getString(R.string.widget_install_btn_manual),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void belowAndroid5_1TheDialogStillShowsWithItsText() {
        AlertDialog first = start();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 21 by reflection and restored in finally, so later tests in the same
        // process see the real level even if the call throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            WidgetInstallDialog.showInstallDialog(launcher);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // assertNotSame proves that a second dialog was built, not the first one read again.
        assertNotSame(first, dialog);
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.widget_explanation_text);
        assertTrue(text.getText().toString().startsWith("Press Auto to place the budget widget"));
    }

    @Test
    public void autoPinsTheWidgetManualGoesHomeCancelCloses() {
        AlertDialog dialog = start();
        AppWidgetManager manager = (AppWidgetManager) launcher.getSystemService(Context.APPWIDGET_SERVICE);
        // Pinning must be switched on in the shadow manager; the auto button then adds exactly one
        // widget of provider 1 once the looper runs the posted work.
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, manager.getAppWidgetIds(new ComponentName(launcher, BudgetControlWidgetProvider1.class)).length);
        assertTrue(launcher.isFinishing());

        // Each start builds a new launcher, so the finish check that follows applies to that new
        // one.
        start().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(launcher.isFinishing());

        // Cancelling the dialog, without pressing any button, must still finish the launcher.
        start().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }
}
