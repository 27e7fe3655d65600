package mediavision.handwallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * STAND-IN for the accounting app HandWallet (package mediavision.handwallet), another program
 * that is not part of this project and is not rebuilt here. It lives in stubs/, is compiled with
 * the tests and the start only, and runs in the Robolectric host: it makes the package manager
 * report the app as installed, and answers the widget's data requests with the accounts of a
 * plain text file, one account a line: id,name,currency id,account type,amount,budget (lines
 * starting with # are skipped).
 */
public class HandWalletReceiverAPI extends BroadcastReceiver {
    public final File accounts;

    public HandWalletReceiverAPI(File accounts) {
        this.accounts = accounts;
    }

    /** Installs the app with this version and registers its receiver of the widget's requests. */
    public static HandWalletReceiverAPI install(Context context, long versionCode, String versionName, File accounts) {
        PackageInfo info = new PackageInfo();
        info.packageName = "mediavision.handwallet";
        info.setLongVersionCode(versionCode);
        info.versionName = versionName;
        shadowOf(context.getPackageManager()).installPackage(info);
        HandWalletReceiverAPI api = new HandWalletReceiverAPI(accounts);
        context.getApplicationContext().registerReceiver(api,
                new IntentFilter("mediavision.handwallet.intent.API_UPDATE_WIDGETS"), Context.RECEIVER_EXPORTED);
        return api;
    }

    /** Answers the RemoteService starts, the way versions below 111 are asked. */
    public void answerServiceStarts(Application app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if ("mediavision.handwallet.RemoteService".equals(started.getComponent().getClassName())) {
                onReceive(app, started);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent request) {
        List<String[]> rows = readAccounts();
        for (int appWidgetId : request.getIntArrayExtra("appWidgetIds")) {
            Bundle parameters = request.getBundleExtra("parameters" + appWidgetId);
            Intent answer = new Intent("mediavision.handwallet.action.APPWIDGET_RESPONSE_ST" + parameters.getInt("appSubType"));
            answer.setClassName(context.getPackageName(), parameters.getString("appClassName"));
            answer.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            answer.putExtra("changeNum", parameters.getInt("changeNum"));
            long currency = parameters.getLong("currencyID");
            answer.putExtra("currency", currency);
            long start = parameters.getLong("startDate");
            if (start <= 0) {
                Calendar month = Calendar.getInstance();
                month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
                month.set(Calendar.MILLISECOND, 0);
                start = month.getTimeInMillis();
            }
            long end = parameters.getLong("endDate");
            if (end <= start) {
                Calendar next = Calendar.getInstance();
                next.setTimeInMillis(start);
                next.add(Calendar.MONTH, 1);
                end = next.getTimeInMillis();
            }
            answer.putExtra("startDate", start);
            answer.putExtra("endDate", end);
            answer.putExtra("lastUpdate", accounts.lastModified());

            List<String[]> chosen = chooseAccounts(rows, parameters.getLongArray("categories"));
            for (int i = 0; i < chosen.size() && i < 17; i++) {
                String[] account = chosen.get(i);
                if (account == null) {
                    continue;
                }
                long accountCurrency = Long.parseLong(account[2]);
                double amount = Double.parseDouble(account[4]);
                boolean sameCurrency = currency <= 0 || currency == accountCurrency;
                answer.putExtra("category" + i + "ID", Long.parseLong(account[0]));
                answer.putExtra("category" + i + "Name", account[1]);
                answer.putExtra("category" + i + "Amount", amount);
                answer.putExtra("category" + i + "Budget", Double.parseDouble(account[5]));
                answer.putExtra("category" + i + "Currency", accountCurrency);
                answer.putExtra("category" + i + "Status", 0);
                answer.putExtra("category" + i + "accountType", Short.parseShort(account[3]));
                // no exchange rates are kept: another currency than the view's has none
                answer.putExtra("category" + i + "AmountTC", sameCurrency ? amount : 0);
                answer.putExtra("category" + i + "rateUsed", sameCurrency ? 1.0 : -1.0);
            }
            context.sendBroadcast(answer);
        }
    }

    /** The accounts the request's slots name, or the file's accounts in order when it names none. */
    public static List<String[]> chooseAccounts(List<String[]> rows, long[] categories) {
        List<String[]> chosen = new ArrayList<>();
        boolean named = false;
        for (long category : categories == null ? new long[0] : categories) {
            named |= category > 0;
        }
        if (!named) {
            return rows;
        }
        for (long category : categories) {
            String[] match = null;
            for (String[] row : rows) {
                if (Long.parseLong(row[0]) == category) {
                    match = row;
                }
            }
            chosen.add(match);
        }
        return chosen;
    }

    public List<String[]> readAccounts() {
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(accounts.toPath())) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.split(",");
                    for (int f = 0; f < fields.length; f++) {
                        fields[f] = fields[f].trim();
                    }
                    rows.add(fields);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the accounts file " + accounts, e);
        }
        return rows;
    }
}
