/*
 * Handles a dialog button click. What target holds depends on id: a StubActivity for ids 0 to 2,
 * and a ColorPickerDialog for any other id. The three activity cases end by finishing the
 * activity, and the colour case passes the picked colour on.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import free.accounting.BudgetControlWidgetProvider1;
import free.accounting.StubActivity;

/**
 * 0: request pinning the widget, 1 and 2: go to the home screen, otherwise: deliver the picked color.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int id;
    /**
     * The creator must pair target with id as onClick casts it; a mismatched pair throws
     * ClassCastException from onClick.
     */
    public final Object target;

    public DialogClickListener(Object target, int id) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        switch (id) {
            case 0: {
                StubActivity instance = (StubActivity) target;
                try {
                    AppWidgetManager appWidgetManager = (AppWidgetManager) instance.getSystemService(Context.APPWIDGET_SERVICE);
                    if (appWidgetManager != null) {
                        ComponentName myProvider = new ComponentName(instance, BudgetControlWidgetProvider1.class);
                        // Pinning needs API 26 and launcher support; if either is missing, nothing
                        // is requested but the activity still finishes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && appWidgetManager.isRequestPinAppWidgetSupported()) {
                            WidgetCompat.requestPinWidget(appWidgetManager, myProvider);
                        }
                    }
                } catch (Throwable ignore) {
                }
                // Outside the try, so the activity closes whether pinning succeeded, failed or was
                // skipped.
                instance.finish();
                break;
            }
            case 1: {
                StubActivity instance = (StubActivity) target;
                try {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    // NEW_TASK launches the home screen as its own task, since the call comes from
                    // a dialog click.
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    instance.startActivity(startMain);
                } catch (Throwable th) {
                }
                instance.finish();
                break;
            }
            case 2: {
                StubActivity instance = (StubActivity) target;
                try {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    instance.startActivity(startMain);
                } catch (Throwable th) {
                }
                // Same steps as id 1: open the home screen, then finish.
                instance.finish();
                break;
            }
            default: {
                ColorPickerDialog dlg = (ColorPickerDialog) target;
                // The dialog's hsv array is turned into an ARGB int at click time, so the listener
                // gets the last hue, saturation and value picked.
                dlg.listener.onColorSelected(Color.HSVToColor(dlg.hsv));
                break;
            }
        }
    }
}
