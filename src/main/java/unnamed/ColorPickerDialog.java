/*
 * Builds a colour picker dialog from an inflated layout with a vertical hue strip, a
 * saturation/brightness square, an old-colour swatch and a live new-colour swatch. The hsv array
 * is the shared state. It is seeded from the starting colour, rewritten by the two
 * PickerTouchListener instances and read by the two marker-placement methods. Markers can be
 * placed only once the views are measured, so a one-shot PickerLayoutListener calls both placement
 * methods after the first layout. The OK button goes to DialogClickListener with index 3.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import free.accounting.AmbilWarnaKotak;
import free.accounting.R;

public final class ColorPickerDialog {

    public final ColorListener listener;
    public final AlertDialog dialog;

    public final View hueView;
    public final AmbilWarnaKotak satBriView;
    public final ImageView cursor;
    public final View newColorView;
    public final ImageView target;
    public final ViewGroup container;

    /**
     * Hue in degrees, then saturation and value from 0 to 1. It holds the current pick and is the
     * only place it is kept.
     */
    public final float[] hsv = new float[3];

    public ColorPickerDialog(Context context, int color, ColorListener listener) {
        this.listener = listener;

        Color.colorToHSV(color, hsv);

        // to get dialog layout
        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.ambilwarna_dialog, null);
        
        hueView = dialogLayout.findViewById(R.id.ambilwarna_viewHue);
        satBriView = dialogLayout.findViewById(R.id.ambilwarna_viewSatBri);
        cursor = dialogLayout.findViewById(R.id.ambilwarna_cursor);
        View oldColorView = dialogLayout.findViewById(R.id.ambilwarna_warnaLama);
        newColorView = dialogLayout.findViewById(R.id.ambilwarna_warnaBaru);
        target = dialogLayout.findViewById(R.id.ambilwarna_target);
        container = dialogLayout.findViewById(R.id.ambilwarna_viewContainer);

        // change some properties
        satBriView.setHue(hsv[0]);

        // Both swatches start equal. Only newColorView is repainted while dragging, so the old one
        // keeps the starting colour for comparison.
        oldColorView.setBackgroundColor(color);
        newColorView.setBackgroundColor(color);

        // attach new color on hue listener
        hueView.setOnTouchListener(new PickerTouchListener(this, 0));
        // attach new color on satbri listener
        satBriView.setOnTouchListener(new PickerTouchListener(this, 1));
        // to create the dialog
        dialog = new AlertDialog.Builder(context)
                .setPositiveButton(android.R.string.ok, new DialogClickListener(this, 3))
                .setNegativeButton(android.R.string.cancel, new  DismissClickListener(this))
                .setOnCancelListener(new DismissCancelListener(this)).create();

        // set the layout without extra spacing
        dialog.setView(dialogLayout, 0, 0, 0, 0);

        // to get the latest measures
        dialogLayout.getViewTreeObserver().addOnGlobalLayoutListener(new PickerLayoutListener(this, dialogLayout));
    }

 

    /**
     * Maps hue to a height on the strip, with high hues near the top. On a 360-pixel strip, hue 90
     * lands at y = 270. Hue 0 would fall on the bottom edge and is moved to y = 0, the top, which
     * also stands for 360.
     */
    public final void updateHueCursor() {
        float hue = hsv[0];
        float y = hueView.getMeasuredHeight() - hue * hueView.getMeasuredHeight() / 360.f;
        if (y == hueView.getMeasuredHeight()) y = 0.f;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        // Margins count from inside the container's padding, so the padding is subtracted from the
        // parent-relative positions. Half the marker's size is taken off to centre it on the
        // point.
        layoutParams.leftMargin = (int) (hueView.getLeft() - Math.floor(cursor.getMeasuredWidth() / 2) - container.getPaddingLeft());
        layoutParams.topMargin = (int) (y + hueView.getTop() - Math.floor(cursor.getMeasuredHeight() / 2) - container.getPaddingTop());
        cursor.setLayoutParams(layoutParams);
    }
    public final void updateSatBriTarget() {
        // Saturation grows to the right and brightness falls toward the bottom. On a 200 by 200
        // square, s = 0.5 and v = 0.25 give x = 100 and y = 150.
        float x = hsv[1] * satBriView.getMeasuredWidth();
        float y = (1.f - hsv[2]) * satBriView.getMeasuredHeight();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target.getLayoutParams();
        layoutParams.leftMargin = (int) (satBriView.getLeft() + x - Math.floor(target.getMeasuredWidth() / 2) - container.getPaddingLeft());
        layoutParams.topMargin = (int) (satBriView.getTop() + y - Math.floor(target.getMeasuredHeight() / 2) - container.getPaddingTop());
        target.setLayoutParams(layoutParams);
    }
}
