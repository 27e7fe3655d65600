/*
 * Runs the widget app once inside Robolectric and prints what its screens show: first the text of
 * the launcher's how-to-add dialog, then, for one widget of each of the two providers, its title,
 * then either its explanation text or its named category rows with amounts, the total when that
 * row is visible, and the last-update line. The accounting app is installed from the file named by
 * the accounts system property only when that property is set. Widgets are created after that
 * install, and the main looper is idled before any widget view is read.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import free.accounting.BudgetControlWidgetProvider1;
import free.accounting.BudgetControlWidgetProvider2;
import free.accounting.R;
import free.accounting.StubActivity;
import mediavision.handwallet.HandWalletReceiverAPI;
import unnamed.WidgetUpdater;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in the Robolectric host: opens the launcher screen, installs the accounting
 * app's stand-in with the accounts file given as -Daccounts=FILE (none when it is empty), puts one
 * widget of each provider on the home screen and prints what they show once it has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // setup drives the activity through create, start and resume, so the dialog it opens is
        // already shown and is the latest dialog when it is read on the next line.
        Robolectric.buildActivity(StubActivity.class).setup();
        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(R.id.widget_explanation_text);
        System.out.println("Launcher screen: " + message.getText());

        // The empty default skips the install below, so the widgets are created without the
        // accounting app being installed here.
        String accounts = System.getProperty("accounts", "");
        if (!accounts.isEmpty()) {
            HandWalletReceiverAPI.install(app, 200, "2.0 (stand-in)", new File(accounts));
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidget binds a widget of each provider with the same layout and returns its id;
        // the array order is the provider number printed later as w + 1.
        int[] widgets = {
                shadowOf(manager).createWidget(BudgetControlWidgetProvider1.class, R.layout.budgetcontrol_layout),
                shadowOf(manager).createWidget(BudgetControlWidgetProvider2.class, R.layout.budgetcontrol_layout)};
        // Runs the tasks queued on the main looper so that the views read below reflect work the
        // widgets posted while being created.
        shadowOf(Looper.getMainLooper()).idle();

        for (int w = 0; w < widgets.length; w++) {
            View widget = shadowOf(manager).getViewFor(widgets[w]);
            System.out.println();
            System.out.println("Widget " + widgets[w] + " of provider " + (w + 1) + ":");
            System.out.println("  " + text(widget, R.id.textview_title) + " " + text(widget, R.id.textview_title_what));
            // A visible explanation panel replaces the category listing for that widget; continue
            // skips its rows, total and last-update line.
            if (widget.findViewById(R.id.big_explanations).getVisibility() == View.VISIBLE) {
                System.out.println("  " + text(widget, R.id.big_explanations));
                continue;
            }
            // The loop walks 17 category rows through the parallel id arrays, and only rows with a
            // non-empty name are printed.
            for (int row = 0; row < 17; row++) {
                String name = text(widget, WidgetUpdater.catTextIds[row]);
                if (!name.isEmpty()) {
                    System.out.println("  " + name + ": " + text(widget, WidgetUpdater.catAmountIds[row]));
                }
            }
            if (widget.findViewById(R.id.framelayout_cattotal).getVisibility() == View.VISIBLE) {
                System.out.println("  " + text(widget, R.id.textview_cattotal) + ": " + text(widget, R.id.textview_catamounttotal));
            }
            System.out.println("  " + text(widget, R.id.textview_lastupdate_label) + " " + text(widget, R.id.textview_lastupdate_date));
        }
    }

    /**
     * The cast is unchecked, so the id must name a TextView in the widget's layout; any other view
     * type throws ClassCastException, and an id that is absent throws NullPointerException.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
