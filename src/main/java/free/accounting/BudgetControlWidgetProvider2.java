/*
 * Gives the shared widget provider base the action suffix 2 and this class's full name as its
 * preferences name.
 */
package free.accounting;

import unnamed.BaseWidgetProvider;

public class BudgetControlWidgetProvider2 extends BaseWidgetProvider {
    @Override
    public final int getActionSuffix() {
        return 2;
    }

    @Override
    public final String getPrefsName() {
        return BudgetControlWidgetProvider2.class.getName();
    }
}
