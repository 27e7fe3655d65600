/*
 * A checkbox preference row: after the standard binding, it walks the row's view tree and lets
 * every text view span several lines. A failure during binding is dropped, and the row is left as
 * far as binding got.
 */
package unnamed;

import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A {@link CheckBoxPreference} which wraps long text instead of ellipsizing it.
 */
public final class WrappingCheckBoxPreference extends CheckBoxPreference {

	public WrappingCheckBoxPreference(final PreferenceActivity context) {
		super(context);
	}

	@Override
	public final void onBindView(final View view) {
		try {
			super.onBindView(view);

			wrapTextViews(view);
		} catch (final Exception ignore) {}
	}

	/**
	 * Recurses depth first through ViewGroups. Each TextView leaf is made multi-line with
	 * ellipsizing off, and other views are left alone; a CheckBox is itself a TextView, so it is
	 * changed too.
	 */
	public static void wrapTextViews(final View view) {
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup)view;
			for (int i = 0; i < group.getChildCount(); i++) {
				wrapTextViews(group.getChildAt(i));
			}
		} else if (view instanceof TextView) {
			final TextView t = (TextView)view;
			t.setSingleLine(false);
			t.setEllipsize(null);
		}
	}
}
