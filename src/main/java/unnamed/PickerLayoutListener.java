/*
 * One-shot layout callback that places the picker's hue cursor and colour target once the views
 * have sizes, then unregisters itself. The placement methods depend on measured sizes, which are
 * zero before the first layout pass.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class PickerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    public final ColorPickerDialog picker;
    public final View view;
    public PickerLayoutListener(ColorPickerDialog picker, View view){
        this.picker = picker;
        this.view = view;
    }
    @Override
    public void onGlobalLayout() {
        picker.updateHueCursor();
        picker.updateSatBriTarget();

        // remove layout listener
        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
