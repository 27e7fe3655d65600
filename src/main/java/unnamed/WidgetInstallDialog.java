/*
 * Shows a dialog that explains how to add the widget. It has a tappable link in its HTML text, an
 * automatic-pin button and a manual button, both handled by DialogClickListener, and cancelling it
 * finishes the activity. If building or showing the dialog throws, a long toast is shown instead
 * and the activity is finished, so the activity is closed in that case too.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import free.accounting.R;
import free.accounting.StubActivity;

public abstract class WidgetInstallDialog {

	/**
	 * Show the "beautiful widget" install dialog.
	 */
	public static void showInstallDialog(final StubActivity activity) {
		try {
			// Apply the default dialog theme on 5.1+
			final AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
			} else {
				builder = new AlertDialog.Builder(activity);
			}
			
			// Get the dialog view
			final LayoutInflater layoutInflater = activity.getLayoutInflater();
			final View dialogLayout = layoutInflater.inflate(R.layout.dialog_beautiful_widget, null);
			
			// Setup the text
			final TextView infoTextView = dialogLayout.findViewById(R.id.widget_explanation_text);
			// The string's "XXX" placeholder is replaced with the video address before the HTML is
			// parsed.
			final String dsc = activity.getString(R.string.widget_install_msg_modern);
			final String instructionsVideoUrl = "https://www.youtube.com/watch?v=4lMHyKFl5zo";
			final String text = dsc.replace("XXX", instructionsVideoUrl);
			
			// The flag-taking fromHtml needs API 24, so older devices use the one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				infoTextView.setText(HtmlLocaleUtils.toSpanned(text));
			} else {
				infoTextView.setText(Html.fromHtml(text));
			}

			// Without LinkMovementMethod, links in the parsed text would show but not respond to
			// taps.
			infoTextView.setMovementMethod(LinkMovementMethod.getInstance());
			
			// Setup: dialog layout
			builder.setView(dialogLayout);
			
			// Setup: buttons
			builder.setPositiveButton(R.string.widget_install_btn_auto  , new DialogClickListener(activity, 0));
			// Id 0 requests pinning and id 1 opens the home screen; both finish the activity
			// afterwards.
			builder.setNegativeButton(R.string.widget_install_btn_manual, new DialogClickListener(activity, 1));
			
			// Setup: OnCancelListener
			builder.setOnCancelListener(new ActivityCancelListener(activity, 0));
			
			// Show the dialog
			builder.show();
		} catch (Throwable ignore) {
			// Fall back to a toast
			try {
				Toast.makeText(activity, R.string.widget_install_msg_toast, Toast.LENGTH_LONG).show();
			} catch (Throwable ignore2) {
			}
			
			// Outside the toast's try, so the activity closes even if the toast itself fails.
			activity.finish();
		}
	}
}
