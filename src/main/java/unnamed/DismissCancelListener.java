/*
 * Cancel handler for the colour picker whose callback does nothing; it does not keep the picker it
 * receives.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissCancelListener implements DialogInterface.OnCancelListener{
    public DismissCancelListener(ColorPickerDialog picker){
    }
    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
