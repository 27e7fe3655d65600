package unnamed;

/**
 * Plain holder that starts with an empty label and a zero count.
 */
public final class WidgetSettings {
    public String label;
    public int count;

    public WidgetSettings() {
        this.label = "";
        this.count = 0;
    }
}
