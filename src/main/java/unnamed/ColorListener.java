package unnamed;

/**
 * Receives the color chosen in a ColorPickerDialog when its OK button is pressed.
 */
public interface ColorListener {
    void onColorSelected(int color);
}
