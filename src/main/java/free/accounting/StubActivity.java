/*
 * Opens as an explanation of how to add the widget to the home screen, rather than as content of
 * its own. On Android 8.0 and later, WidgetInstallDialog supplies the explanation. On older
 * versions the activity builds an alert with an HTML message containing a web address, a confirm
 * button and a cancel handler, both bound to this activity. If building or showing that alert
 * throws, a toast is shown and the activity finishes.
 */
package free.accounting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.ActivityCancelListener;
import unnamed.DialogClickListener;
import unnamed.WidgetInstallDialog;

public class StubActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // not required on pre 8.0 android devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // after install give information to add widget
            WidgetInstallDialog.showInstallDialog(this);
        } else {
            // show dialog allowing installation of widget
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The "XXX" placeholder in the string resource is replaced with a web address
                // before the text is parsed as HTML, so the address can render as a link.
                builder.setMessage(Html.fromHtml(getString(R.string.widget_install_msg_legacy).replace("XXX", "https://www.youtube.com/watch?v=4lMHyKFl5zo")));
                builder.setPositiveButton(R.string.widget_install_btn_got_it, new DialogClickListener(this, 2));
                builder.setOnCancelListener(new ActivityCancelListener(this, 1));

                Dialog dialog = builder.create();
                dialog.show();

                // The message view is looked up only after show(), since the alert installs its
                // content then. Setting LinkMovementMethod makes the links in the HTML tappable.
                TextView textView = dialog.findViewById(android.R.id.message);
                if (textView != null){
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } catch (Throwable t) {
                // last resort - toast and finish
                try {
                    // The toast has its own try, so finish() still runs even if the toast fails
                    // and no blank activity stays open.
                    Toast.makeText(this, R.string.widget_install_msg_toast, Toast.LENGTH_LONG).show();
                } catch (Throwable tt) {
                }
                finish();
            }
        }
    }
}
