package unnamed;

/**
 * Plain holder that starts with an empty class name and a zero subtype.
 */
public final class WidgetSettings {
    public String className;
    public int appSubType;

    public WidgetSettings() {
        this.className = "";
        this.appSubType = 0;
    }
}
