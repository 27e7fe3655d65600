/*
 * Gives the shared widget provider base the action suffix 1 and this class's full name as its
 * preferences name.
 */
package free.accounting;

import unnamed.BaseWidgetProvider;

public class BudgetControlWidgetProvider1 extends BaseWidgetProvider {
    @Override
    public final int getActionSuffix() {
        return 1;
    }

    @Override
    public final String getPrefsName() {
        return BudgetControlWidgetProvider1.class.getName();
    }
}
