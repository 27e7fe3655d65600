/*
 * Cancel-button handler for the colour picker whose callback does nothing; it does not keep the
 * picker.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener{
    public DismissClickListener(ColorPickerDialog picker){
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
