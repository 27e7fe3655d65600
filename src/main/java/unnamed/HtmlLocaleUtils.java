/*
 * Holds two calls that need API 24: parsing HTML with flags 0 and taking the first,
 * highest-priority locale of a list.
 */
package unnamed;

import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;

import java.util.Locale;

public abstract class HtmlLocaleUtils {
    public static Spanned toSpanned(String htmlString) {
        return Html.fromHtml(htmlString, 0);
    }

    public static Locale getFirstLocale(LocaleList locales) {
        return locales.get(0);
    }
}
