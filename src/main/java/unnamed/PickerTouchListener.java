/*
 * Turns touches on the colour picker's two areas into HSV values: mode 0 handles the hue strip,
 * and any other mode handles the saturation/brightness square. Each handled touch writes into the
 * picker's shared hsv array, moves the matching marker and repaints the new-colour swatch from all
 * three components.
 */
package unnamed;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public final class PickerTouchListener implements View.OnTouchListener {
    public final ColorPickerDialog picker;
    public final int mode;

    public PickerTouchListener(ColorPickerDialog picker, int mode) {
        this.mode = mode;
        this.picker = picker;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Down, move and up return true, so the view keeps receiving the rest of the gesture.
        // Other actions, such as cancel, return false and change nothing.
        switch (mode) {
            case 0:{
                final float[] hsv = picker.hsv;
                final View hueView = picker.hueView;

                float hue = 0.f;
                if (event.getAction() == MotionEvent.ACTION_MOVE ||
                    event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_UP) {

                    float y = event.getY();
                    if (y < 0.f) y = 0.f;
                    // Touches above the strip clamp to the top. Touches below it are held just
                    // short of the height, so the hue stays slightly above 0.
                    if (y > hueView.getMeasuredHeight()) y = hueView.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
                    // Inverts position, so the top is 360 and the bottom is 0: on a 360-pixel
                    // strip, y = 90 gives 270. Exactly 360 is folded to 0 to keep the hue below
                    // 360.
                    hue = 360f - 360f / hueView.getMeasuredHeight() * y;
                    if (hue == 360.f) hue = 0.f;
                    hsv[0] = hue;

                    // update view
                    picker.satBriView.setHue(hue);
                    picker.updateHueCursor();
                    picker.newColorView.setBackgroundColor(Color.HSVToColor(hsv));

                    return true;
                }
                return false;
            }   
            default:{
                // satbri touch
                float saturation = 0.f;
                float brightness = 0.f;
                final float[] hsv = picker.hsv;
                final View satBriView = picker.satBriView;

                if (event.getAction() == MotionEvent.ACTION_MOVE ||
                    event.getAction() == MotionEvent.ACTION_DOWN ||
                    event.getAction() == MotionEvent.ACTION_UP) {

                    float x = event.getX();
                    float y = event.getY();

                    // Both coordinates are clamped to the square, so dragging outside pins the
                    // pick to an edge.
                    if (x < 0.f) x = 0.f;
                    if (x > satBriView.getMeasuredWidth()) x = satBriView.getMeasuredWidth();
                    if (y < 0.f) y = 0.f;
                    if (y > satBriView.getMeasuredHeight()) y = satBriView.getMeasuredHeight();

                    // On a 200 by 200 square, a touch at (50, 150) gives saturation 0.25 and
                    // brightness 0.25. A touch at (-10, 250) clamps to saturation 0 and brightness
                    // 0.
                    saturation = 1.f / satBriView.getMeasuredWidth() * x;
                    brightness = 1.f - 1.f / satBriView.getMeasuredHeight() * y;
                    hsv[1] = saturation;
                    hsv[2] = brightness;

                    // update view
                    picker.updateSatBriTarget();
                    // The hue is left as it was, so only the square's two components change the
                    // swatch.
                    picker.newColorView.setBackgroundColor(Color.HSVToColor(hsv));
                    
                    return true;
                }
                return false;
            }
            
        }
        
    }
}
