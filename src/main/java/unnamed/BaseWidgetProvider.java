/*
 * Routes widget broadcasts to WidgetUpdater: system update, enabled and disabled actions, plus app
 * actions. Several action names end in the subclass's getActionSuffix(), so each provider type
 * reacts only to its own progress and response broadcasts. Per-widget state lives in default
 * SharedPreferences under keys built from the widget id and category index: last progress, last
 * response time and type, and each category's message and spinner flag. That state is written
 * before updateWidget redraws. onReceive never calls super.onReceive, so the base class never
 * dispatches to onUpdate or onDeleted, and nearly every step catches and drops its exceptions.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Appended to the action names matched in onReceive, so subclasses with different suffixes
     * hear different broadcasts; for example, suffix 1 matches "...APPWIDGET_RESPONSE_ST1".
     */
    public abstract int getActionSuffix();

    /**
     * Passed to WidgetUpdater.sendUpdateRequest, together with the suffix, when a single widget is
     * refreshed.
     */
    public abstract String getPrefsName();

    /**
     * Left empty: ACTION_APPWIDGET_UPDATE is handled in onReceive, which does not hand broadcasts
     * to the base dispatch.
     */
    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] widgetIds) {
    }

    @Override
    public final void onEnabled(final Context context) {
        // Called from onReceive on ACTION_APPWIDGET_ENABLED; a failure in the base hook is dropped
        // so the full redraw that follows still runs.
        try {
            super.onEnabled(context);
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public final void onDisabled(final Context context) {
        try {
            super.onDisabled(context);
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Nothing is cleaned up here, and the ACTION_APPWIDGET_DELETED branch in onReceive just
     * returns, so prefs keyed by a deleted widget's id remain.
     */
    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // the intent may be null
        try {
            // A null intent becomes an empty action, which matches no branch and falls through;
            // only a null getAction() leaves early here.
            String action = (intent == null ? "" : intent.getAction());
            Bundle extras = (intent == null ? null : intent.getExtras());

            if (action == null)
                return;

            // A system update redraws every widget first, then asks WidgetUpdater for a refresh
            // with code 2.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
                WidgetUpdater.updateAllWidgets(context, false, -1);
                WidgetUpdater.requestRefresh(context, 2);
                return;
            } else if (action.equals("mediavision.handwallet.action.REFRESH_ALL")) {
                WidgetUpdater.requestRefresh(context, 4);
                return;
            } else if (action.equals("mediavision.handwallet.action.REFRESH_ONE")) {
                // getInt returns 0 rather than throwing when "appWidgetID" is absent, so ok stays
                // true and the request then goes out for widget id 0.
                if (extras != null) {
                    int appWidgetID = 0;
                    boolean ok = false;
                    try {
                        appWidgetID = extras.getInt("appWidgetID");
                        ok = true;
                    } catch (Exception ignore) {
                        ignore.toString();
                    }
                    if (ok) {
                        WidgetUpdater.sendUpdateRequest(context, appWidgetID, getPrefsName(), getActionSuffix());
                    }
                }
                return;
            } else if (action.equals("mediavision.handwallet.action.APPWIDGET_GOT_REQUEST_ST" + getActionSuffix())) {
                // With no extras every widget is redrawn; with extras, updateAllWidgets gets true
                // and that widget's id, and then that one widget is redrawn on its own.
                if (extras == null) {
                    WidgetUpdater.updateAllWidgets(context, false, -1);
                    return;
                }
                try {
                    int appwidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    WidgetUpdater.updateAllWidgets(context, true, appwidgetId);
                    WidgetUpdater.updateWidget(context, AppWidgetManager.getInstance(context), appwidgetId, null, 0, "", 0, 2, false);
                } catch (Exception e) {
                    e.toString();
                }
                return;
            } else if (action.equals("mediavision.handwallet.action.APPWIDGET_BALANCES_PROGRESS_ST" + getActionSuffix())) {
                if (extras == null)
                    return;

                int appwidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                float progress = 0;
                int stage = 0;
                try {
                    progress = extras.getFloat("progress");
                    stage = extras.getInt("stage");
                } catch (Exception e) {
                    e.toString();
                    return;
                }
                // The last drawn progress is kept per widget, so two widgets reporting at once do
                // not suppress each other's redraws.
                String key = "lastProgress" + appwidgetId;
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                float prev = 0f;
                try {
                    prev = sharedPrefs.getFloat(key, 0f);
                } catch (Exception e) {
                    e.toString();
                }
                // redraw only when the rounded percentage changes
                if (Math.round(prev) == Math.round(progress)) {
                    // For example, stored 41.6 and new 42.4 both round to 42, so nothing is stored
                    // or drawn; a new 42.6 rounds to 43 and goes through.
                    return;
                }
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                try {
                    editor.putFloat(key, progress);
                    // commit() writes synchronously, so the next progress broadcast compares
                    // against the value just stored.
                    editor.commit();
                } catch (Exception e) {
                }

                AppWidgetManager wm = null;
                try {
                    wm = AppWidgetManager.getInstance(context);
                } catch (Exception ignore) {
                }
                if (wm == null)
                    return;
                // The rounded value is drawn as text, for example 42.6 as "43%", together with the
                // stage from the broadcast.
                WidgetUpdater.updateWidget(context, wm, appwidgetId, null, 0, Math.round(progress) + "%", stage, 2, false);
                return;

            } else if (action.equals("mediavision.handwallet.action.APPWIDGET_SYNC_PROGRESS_ST" + getActionSuffix())) {
                if (extras == null)
                    return;

                int appwidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

                long accountId = extras.getLong("accountID");
                String msg = extras.getString("msg");
                int progressStage = extras.getInt("progressStage");

                AppWidgetManager wm = null;
                try {
                    wm = AppWidgetManager.getInstance(context);
                } catch (Exception ignore) {
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                int foundId = 0;
                boolean found = false;

                // find the category slot that shows this account
                for (int i = 0; i < WidgetUpdater.categoryCount && !found; i++) {
                    // Slots are scanned from 0 upward and the first whose stored accID equals the
                    // broadcast account wins. A missing accID reads as 0, so account id 0 matches
                    // the first slot with nothing stored.
                    long accId = prefs.getLong("data" + appwidgetId + "category" + i + "accID", 0);
                    if (accId == accountId) {
                        foundId = i;
                        found = true;
                    }
                }

                if (wm != null) {
                    if (found) {
                        // Stage 2 clears the message and stops the spinner, stage 3 shows msg with
                        // the spinner stopped, and any other stage shows msg with it running; the
                        // flag is stored as the string "0" or "1".
                        if (progressStage == 2) {
                            WidgetUpdater.putStringPref(context, "data" + appwidgetId + "category" + foundId + "categoryMsg", "");
                            WidgetUpdater.putStringPref(context, "data" + appwidgetId + "category" + foundId + "categorySpin", "0");
                        } else if (progressStage == 3) {
                            WidgetUpdater.putStringPref(context, "data" + appwidgetId + "category" + foundId + "categoryMsg", msg);
                            WidgetUpdater.putStringPref(context, "data" + appwidgetId + "category" + foundId + "categorySpin", "0");
                        } else {
                            WidgetUpdater.putStringPref(context, "data" + appwidgetId + "category" + foundId + "categoryMsg", msg);
                            WidgetUpdater.putStringPref(context, "data" + appwidgetId + "category" + foundId + "categorySpin", "1");
                        }
                    }
                    // Runs whether or not a slot matched, but only when an AppWidgetManager was
                    // obtained.
                    WidgetUpdater.updateWidget(context, wm, appwidgetId, null, 4, "", 0, 2, false);

                    if (progressStage == 2) {
                        WidgetUpdater.requestRefresh(context, 6);
                    }
                }
                return;
            } else if (action.equals("mediavision.handwallet.action.APPWIDGET_RESPONSE_ST" + getActionSuffix())) {
                if (extras == null)
                    return;
                // Records the time of this response and its type (1 here, 2 in the no-need
                // branch), then redraws with the response extras passed through.
                boolean ok = false;
                int appWidgetID = 0;
                try {
                    appWidgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    ok = true;
                } catch (Exception ignore) {
                    ignore.toString();
                }
                if (ok) {
                    try {
                        WidgetUpdater.putLongPref(context, "lastResponse" + appWidgetID, System.currentTimeMillis());
                        WidgetUpdater.putIntPref(context, "lastResponseType" + appWidgetID, 1);
                        // Resetting the shared counter lets the next CHANGED broadcast trigger a
                        // full redraw again.
                        WidgetUpdater.putIntPref(context, "numOfChanges", 0);
                        AppWidgetManager wm = AppWidgetManager.getInstance(context);
                        WidgetUpdater.updateWidget(context, wm, appWidgetID, extras, 4, "", 0, 1, false);
                    } catch (Exception ignore) {
                        ignore.toString();
                    }
                }
                return;
            } else if (action.equals("mediavision.handwallet.action.APPWIDGET_NONEEDRESPONSE_ST" + getActionSuffix())) {
                if (extras == null)
                    return;
                boolean ok = false;
                int appwidgetId = 0;
                try {
                    appwidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
                    ok = true;
                } catch (Exception ignore) {
                    ignore.toString();
                }
                if (ok) {
                    WidgetUpdater.putLongPref(context, "lastResponse" + appwidgetId, System.currentTimeMillis());
                    WidgetUpdater.putIntPref(context, "lastResponseType" + appwidgetId, 2);
                    // Only categories whose clearMessage flag is true are changed: the message
                    // becomes forceMessage, or "" when absent, and the spinner stops. A failure in
                    // one category skips just that one.
                    for (int i = 0; i < WidgetUpdater.categoryCount; i++) {
                        try {
                            boolean clearMessage = extras.getBoolean("category" + i + "clearMessage", false);
                            String forceMessage = "";
                            try {
                                forceMessage = extras.getString("category" + i + "forceMessage");
                                if (forceMessage == null)
                                    forceMessage = "";
                            } catch (Throwable ignore) {
                            }
                            if (clearMessage) {
                                WidgetUpdater.putStringPref(context, "data" + appwidgetId + "category" + i + "categoryMsg", forceMessage);
                                WidgetUpdater.putStringPref(context, "data" + appwidgetId + "category" + i + "categorySpin", "0");
                            }
                        } catch (Exception ignore) {
                        }
                    }
                    WidgetUpdater.updateWidget(context, AppWidgetManager.getInstance(context), appwidgetId, null, 4, "", 0, 2, false);
                }
                return;
            } else if (action.equals("mediavision.handwallet.action.CHANGED")) {
                if (extras == null)
                    return;
                boolean ok = false;
                int changeType = 0;
                try {
                    changeType = extras.getInt("changeType");
                    ok = true;
                } catch (Exception ignore) {
                    ignore.toString();
                }
                // A zero or negative changeType, or one that could not be read, is ignored.
                if (ok && changeType > 0) {
                    // count only actual changes
                    int numOfChanges = WidgetUpdater.getIntPref(context, "numOfChanges", 0);
                    WidgetUpdater.putIntPref(context, "numOfChanges", numOfChanges + 1);

                    // The counter is read before the increment, so only the first change since the
                    // last response redraws all widgets: 0 to 1 redraws, 1 to 2 does not, until
                    // APPWIDGET_RESPONSE resets it to 0.
                    if (numOfChanges == 0)
                        WidgetUpdater.updateAllWidgets(context, false, -1);
                }
                return;
            } else if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
                return;
            }

            // Enabling calls the base hook, then draws every widget at once.
            if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)) {
                onEnabled(context);

                WidgetUpdater.updateAllWidgets(context, false, -1);
                return;
            }

            if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)) {
                onDisabled(context);
            }
        } catch (Exception e) {
            // An exception not caught above is dropped here, so it does not leave the receiver.
            e.toString();
        }
    }
}
