/*
 * Builds, in code, the settings screen that controls how the widgets look: fonts, colors,
 * background and regional date options. List and checkbox items report changes through
 * DisplayPreferenceChangeListener with indexes 0 to 6. Color items open pickers through
 * PreferenceClickHandler with indexes 0 to 5. Initial values come from WidgetUpdater's preference
 * getters. The helper methods save string values, reload the date format labels and refresh every
 * widget.
 */
package free.accounting;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import unnamed.WidgetUpdater;
import unnamed.ColorListener;
import unnamed.ColorPickerDialog;
import unnamed.DisplayPreferenceChangeListener;
import unnamed.PreferenceClickHandler;
import unnamed.WrappingCheckBoxPreference;
import unnamed.WrappingListPreference;
import unnamed.WrappingPreference;

public class PreferencesDisplay extends PreferenceActivity {
	/**
	 * Kept as fields so they can be changed after onCreate builds them; updateDateFormatEntries
	 * works on dateFormatPref.
	 */
	public WrappingPreference fontColorPref; 
	public WrappingPreference minusColorPref; 
	public WrappingPreference minusExceptionColorPref; 
	public WrappingPreference plusColorPref; 
	public WrappingPreference plusExceptionColorPref; 
	public WrappingListPreference backgroundTypePref; 
	public WrappingListPreference dateFormatPref; 	
	public WrappingListPreference dateSeparatorPref; 	
	public WrappingPreference backgroundColorPref;
	
	@Override
    public final void attachBaseContext(final Context base) {
    	super.attachBaseContext(WidgetUpdater.wrapContext(base));
    }    
	
	/**
	 * Makes the same updateAllWidgets call that InstallHandWallet and MenuBeehive's flow use.
	 */
	public final void refreshWidgets() {
		WidgetUpdater.updateAllWidgets(this, false, -1);
    }
	
	/**
	 * Saves newValue only when it is a non-null String, then refreshes all widgets. A non-String
	 * value throws ClassCastException, which is caught, so nothing is saved or refreshed.
	 */
	public final void saveStringPreference(final String preferenceName, 
            final Object newValue) {
		try {
			final String entry = (String) newValue;

			if (entry != null) {
				WidgetUpdater.putStringPref(this, preferenceName, entry);
				this.refreshWidgets();	
			}
		} catch (final Exception e) {
			e.toString();
		}	
	}
	
	/**
	 * The summary shows the R.string.example text with a span over its whole length in the given
	 * color, as a sample.
	 */
	public final void setColorSummary(final WrappingPreference preference, final int color) {
		try {
			final SpannableString spannableCaption = new SpannableString(
					this.getText(R.string.example));
			spannableCaption.setSpan(new ForegroundColorSpan(color), 0, 
					spannableCaption.length(), 0);

			preference.setSummary(spannableCaption);
		
		} catch (final Exception e) {
			e.toString();
		}
	}
	
	/**
	 * The picker starts at the color stored under key, or at defaultColor when that key is unset
	 * or cannot be read. If the dialog cannot be built, nothing is shown.
	 */
	public final void showColorDialog(final String key, final int defaultColor, final ColorListener l) {
		ColorPickerDialog colorPickerDialog = null; 
		 
		int color = defaultColor;
		   
		try {
			color = WidgetUpdater.getIntPref(this, key, defaultColor);
		} catch (final Exception e) {
			e.toString();
		}      		      	           		   
		
		try {
			colorPickerDialog = new ColorPickerDialog(this, color, l);
		} catch (final Exception e) {
			e.toString();
		}           		     		
	  
		if (colorPickerDialog != null) {
			colorPickerDialog.dialog.show(); 			   
		}    
	}
	
	/**
	 * Picks the date format labels from the stored separator: "2" gives dateFormats2 and "3" gives
	 * dateFormats3. "1" or any other parsed number keeps "/" and gives dateFormats1. It needs
	 * dateFormatPref to exist, so it only works once onCreate has created it.
	 */
	public final void updateDateFormatEntries() {
		String value = "/";
		final short type = WidgetUpdater.parseShortOrDefault(WidgetUpdater.getStringPref(this, "dateSeparator",
				"1"), (short) 1);
		
		switch (type) {
			case (1): {
				value = "/";
			} break;
			case (2): {
				value = "-";
			} break;
			case (3): {
				value = ".";
			} break;
		}
		if (value.equals("-")) {
        	this.dateFormatPref.setEntries(R.array.dateFormats2);	
        } else if (value.equals(".")) {
			this.dateFormatPref.setEntries(R.array.dateFormats3);
		} else {
			this.dateFormatPref.setEntries(R.array.dateFormats1);
		}
	}
	
	@Override
    public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The root screen is filled in below and set on the activity as the last step of onCreate.
		final PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);
		
		// Every field item is created first so that later steps, including
		// updateDateFormatEntries, can work on any of them.
		this.fontColorPref = new WrappingPreference(this);		
		this.minusColorPref = new WrappingPreference(this);			
		this.minusExceptionColorPref = new WrappingPreference(this);	
		this.plusColorPref = new WrappingPreference(this);					
		this.plusExceptionColorPref = new WrappingPreference(this);
		this.backgroundTypePref = new WrappingListPreference(this);	
		this.backgroundColorPref = new WrappingPreference(this);
		this.dateFormatPref = new WrappingListPreference(this);	
		this.dateSeparatorPref = new WrappingListPreference(this);	
		
		final PreferenceCategory lookAndColorsPreferenceCategory = new PreferenceCategory(this);
		lookAndColorsPreferenceCategory.setTitle(R.string.look_and_colors);
		root.addPreference(lookAndColorsPreferenceCategory);
		
		// ----------------------------------- lookAndColorsPreferenceCategory --------------------------------------
		
		final WrappingListPreference fontSize = new WrappingListPreference(this);
		
		fontSize.setEntries(R.array.fontSizes);
		
		final String v = WidgetUpdater.getStringPref(this, "fontSize", "");
		// The summary shows the stored size, or "13.0" while the preference is empty.
		fontSize.setSummary((v.length() > 0) ? v : Float.toString(13.0F));
		
		fontSize.setEntryValues(R.array.fontSizesIDs);
		fontSize.setDialogTitle(R.string.font_size);
		fontSize.setKey("fontSize");
		fontSize.setTitle(R.string.font_size);
		// An empty default means "fontSize" reads as "" until the user chooses a size.
		fontSize.setDefaultValue("");
		
		fontSize.setOnPreferenceChangeListener(new DisplayPreferenceChangeListener(this, 4));		
		lookAndColorsPreferenceCategory.addPreference(fontSize);	
		
		// -1 stays as the font color when the read throws.
		int color = -1;
		
		try {
			color = WidgetUpdater.getIntPref(this, "fontColor", -1);
		} catch (final Exception e) {
			e.toString();
		}
		
		this.fontColorPref.setTitle(R.string.font_color);
		this.setColorSummary(this.fontColorPref, color);
		
		this.fontColorPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 0));
		lookAndColorsPreferenceCategory.addPreference(this.fontColorPref);					
		
		// ----------------------------------- --------------------------- --------------------------------------
		
		try {
			this.backgroundTypePref.setTitle(R.string.background_type);
			// Default "1" matches the fallback used when background type is read back below.
			this.backgroundTypePref.setDefaultValue("1");
			this.backgroundTypePref.setKey("backgroundType");			
			this.backgroundTypePref.setEntries(R.array.backgroundTypes);
			this.backgroundTypePref.setEntryValues(R.array.backgroundTypesIDs);
			this.backgroundTypePref.setOnPreferenceChangeListener(new DisplayPreferenceChangeListener(this, 5));
			lookAndColorsPreferenceCategory.addPreference(this.backgroundTypePref);	
		
		} catch (final Exception e) {
			e.toString();
		}
		
		short val = 1; 
		
		try {
			// The stored value is a string, so it is parsed; if parsing throws, val stays 1.
			val = WidgetUpdater.parseShortOrDefault(WidgetUpdater.getStringPref(this, "backgroundType",
					"1"), (short) 1);
		} catch (final Exception e1) {
			
		}	
		
		// The background color is read even when its item is disabled, so the summary still shows
		// the saved color.
		try {
			color = WidgetUpdater.getIntPref(this, "backgroundColor", -1);
		} catch (final Exception e) {
			e.toString();
		}
		
		this.backgroundColorPref.setTitle(R.string.background_color);
		this.setColorSummary(this.backgroundColorPref, color);
		
		this.backgroundColorPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 1));
		
		// Background color only applies to background type 3
		if (val == 3) {
			this.backgroundColorPref.setEnabled(true);
		} else {
			this.backgroundColorPref.setEnabled(false);
		}
		
		lookAndColorsPreferenceCategory.addPreference(this.backgroundColorPref);						
		
		// ----------------------------------- --------------------------- --------------------------------------
		
		color = -2130739200;
		
		// Before each read, the color variable is reset to that item's own default, so a failed
		// read shows this default rather than the previous item's color.
		try {
			color = WidgetUpdater.getIntPref(this, "minusColor", -2130739200);
		} catch (final Exception e) {
			e.toString();
		}
		
		// If any step in this block throws, this color item is left off the screen and the rest
		// still load.
		try {
			this.minusColorPref.setTitle(R.string.color_minus);
			this.setColorSummary(this.minusColorPref, color);
			
			this.minusColorPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 2));
			lookAndColorsPreferenceCategory.addPreference(this.minusColorPref);
		} catch (final Exception e) {
			e.toString();
		}
		
		// ----------------------------------- --------------------------- --------------------------------------
		
		color = -2130771968;
		
		try {
			// Read with the same value used just above, so an unset key and a failed read look the
			// same.
			color = WidgetUpdater.getIntPref(this, "minusExceptionColor", -2130771968);
		} catch (final Exception e) {
			e.toString();
		}
		
		try {
			this.minusExceptionColorPref.setTitle(R.string.color_minus_exception);
			this.setColorSummary(this.minusExceptionColorPref, color);
			
			this.minusExceptionColorPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 3));
			lookAndColorsPreferenceCategory.addPreference(this.minusExceptionColorPref);	
		} catch (final Exception e) {
			e.toString();
		}
		// ----------------------------------- --------------------------- --------------------------------------
		
		color = -2147458048;
		
		try {
			// Same pattern as the minus colors, with this item's own default.
			color = WidgetUpdater.getIntPref(this, "plusColor", -2147458048);
		} catch (final Exception e) {
			e.toString();
		}
		
		try {
			this.plusColorPref.setTitle(R.string.color_plus);
			this.setColorSummary(this.plusColorPref, color);
			
			this.plusColorPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 4));
			lookAndColorsPreferenceCategory.addPreference(this.plusColorPref);			
		} catch (final Exception e) {
			e.toString();
		}		
		
		// ----------------------------------- --------------------------- --------------------------------------
		
		color = -2139095296;
		
		try {
			// Last color item; picker index 5 belongs to it.
			color = WidgetUpdater.getIntPref(this, "plusExceptionColor", -2139095296);
		} catch (final Exception e) {
			e.toString();
		}
		
		try {
			this.plusExceptionColorPref.setTitle(R.string.color_plus_exception);
			this.setColorSummary(this.plusExceptionColorPref, color);
			
			this.plusExceptionColorPref.setOnPreferenceClickListener(new PreferenceClickHandler(this, 5));					
			lookAndColorsPreferenceCategory.addPreference(this.plusExceptionColorPref);	
		} catch (final Exception e) {
			e.toString();
		}
		
		// ----------------------------------------------------------------------------- //
		
		final PreferenceCategory regionalPreferenceCategory = new PreferenceCategory(this);
		regionalPreferenceCategory.setTitle(R.string.regional_settings);
		root.addPreference(regionalPreferenceCategory);
		
		final WrappingListPreference locale = new WrappingListPreference(this);
		
		locale.setEntries(R.array.languages);
		locale.setEntryValues(R.array.languagesIDs);
		
		// The title always starts with the English word, and the local word is added when it
		// differs. For example, a German build could show "Language - Sprache", while an English
		// build shows just "Language".
		final String titleLocal = (String) this.getText(R.string.language);
		final String title = "Language" + ((titleLocal.equals("Language")) ? "" : (" - " + titleLocal));
		
		locale.setDialogTitle(title);
		locale.setKey("language");
		locale.setTitle(title);
		// An empty default means "language" reads as "" until the user chooses one.
		locale.setDefaultValue("");
		
		locale.setOnPreferenceChangeListener(new DisplayPreferenceChangeListener(this, 6));
		regionalPreferenceCategory.addPreference(locale);
		
		// ----------------------------------- ----------------------------- --------------------------------------
		
		this.dateFormatPref.setTitle(R.string.pref_title_date_format);
		this.dateFormatPref.setSummary(R.string.pref_title_date_format_summary);
		this.dateFormatPref.setKey("dateFormat");
		
		// Run after the key is set, so the labels fit the separator already stored when the screen
		// opens.
		this.updateDateFormatEntries();
		
		// The entry values stay the same whichever label set was chosen above.
		this.dateFormatPref.setEntryValues(R.array.dateFormatsIDs);
		this.dateFormatPref.setOnPreferenceChangeListener(new DisplayPreferenceChangeListener(this, 0));
		regionalPreferenceCategory.addPreference(this.dateFormatPref);
		
		// ----------------------------------- ----------------------------- --------------------------------------
		
		try {
			
			this.dateSeparatorPref.setTitle(R.string.pref_date_format_separator);
			// Default "1" matches the fallback that updateDateFormatEntries reads, so both agree
			// before any choice is made.
			this.dateSeparatorPref.setDefaultValue("1");
			this.dateSeparatorPref.setKey("dateSeparator");			
			this.dateSeparatorPref.setEntries(R.array.dateSeparator);
			this.dateSeparatorPref.setEntryValues(R.array.dateSeparatorIDs);
			this.dateSeparatorPref.setOnPreferenceChangeListener(new DisplayPreferenceChangeListener(this, 1));
			regionalPreferenceCategory.addPreference(this.dateSeparatorPref);		
		} catch (final Exception e) {
			e.toString();
		}
		
		// ----------------------------------- ----------------------------- --------------------------------------
		final WrappingCheckBoxPreference lineBreak = new WrappingCheckBoxPreference(this);
		
		lineBreak.setTitle(R.string.split_lines);
		// Unchecked by default; the value is stored under "splitLines".
		lineBreak.setDefaultValue(Boolean.FALSE);
		
		lineBreak.setKey("splitLines");
		
		lineBreak.setOnPreferenceChangeListener(new DisplayPreferenceChangeListener(this, 2));
		regionalPreferenceCategory.addPreference(lineBreak);
		
		// ----------------------------------- ----------------------------- --------------------------------------
		
		final WrappingCheckBoxPreference invertNumbers = new WrappingCheckBoxPreference(this);
		
		invertNumbers.setTitle(R.string.invert_numbers_combined_with_text);
		invertNumbers.setSummary(R.string.invert_numbers_combined_with_text_summary);
		
		// Unchecked by default; the value is stored under "invertNumbers".
		invertNumbers.setDefaultValue(Boolean.FALSE);
		invertNumbers.setKey("invertNumbers");
		
		invertNumbers.setOnPreferenceChangeListener(new DisplayPreferenceChangeListener(this, 3));
		regionalPreferenceCategory.addPreference(invertNumbers);	
		
		// ----------------------------------- ----------------------------- --------------------------------------
		
        this.setPreferenceScreen(root);
    }
	
	@Override
    public final void onResume() {
        super.onResume();
    }
}
