/*
 * Finishes the given activity when the dialog it listens to is cancelled; id only picks a switch
 * branch.
 */
package unnamed;

import android.content.DialogInterface;

import free.accounting.StubActivity;

public final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    public final int id;
    public final StubActivity activity;

    public ActivityCancelListener(StubActivity activity, int id) {
        this.id = id;
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Id 0 and every other id both call finish(), so cancelling by back press or an outside
        // touch closes the activity.
        switch (id) {
            case 0:
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }
}
