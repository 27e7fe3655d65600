package free.accounting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StubActivityTest {

    @Test
    public void launcherShowsHowToAddTheWidget() {
        StubActivity activity = Robolectric.buildActivity(StubActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.widget_explanation_text);
        assertTrue(text.getText().toString().startsWith("Press Auto to place the budget widget"));
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals("https://www.youtube.com/watch?v=4lMHyKFl5zo", links[0].getURL());
        assertEquals(activity.getString(R.string.widget_install_btn_auto),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.widget_install_btn_manual),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
