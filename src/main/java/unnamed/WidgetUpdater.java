/*
 * Renders the budget-control widgets of two providers into RemoteViews and asks a companion app
 * for fresh data. updateWidget reads display settings from the default SharedPreferences and takes
 * per-slot category data either from a delivered Bundle, which it caches under keys built from
 * widget id and slot index, or from that cache. It then fills the title, last-update line,
 * currency flag, an optional total row and 17 rows through drawCategoryRow. requestRefresh and
 * sendUpdateRequest hand widget ids to sendUpdateIntent, which adds each widget's stored settings
 * and starts a service or broadcasts. Static fields hold the language key, bar colours and an
 * intent ring.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import free.accounting.BudgetControlWidgetProvider1;
import free.accounting.BudgetControlWidgetProvider2;
import free.accounting.InstallHandWallet;
import free.accounting.MenuBeehive;
import free.accounting.MyApp;
import free.accounting.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Abstract and made only of static members, so callers use it as a set of functions; its state
 * lives in static fields shared by every widget it draws.
 */
public abstract class WidgetUpdater {
	/**
	 * Number of category slots per widget. It sizes the per-slot arrays in updateWidget and
	 * sendUpdateIntent and bounds their loops, and each of the six view-id tables below holds
	 * exactly this many ids, so the count and the tables have to change together or the row loops
	 * index past the tables.
	 */
	public static final int categoryCount = 17;
	/**
	 * Language key last read from the "language" preference, such as "pt-rBR" or a plain code;
	 * empty means the device locale. updateWidget and wrapContext overwrite it on each call, and
	 * refreshLocale reads whatever was stored last.
	 */
	public static String language ="";
	
	/**
	 * Sets a text size only when fontSize is positive, so the -1 default read from the fontSize
	 * preference leaves the layout's own size; the colour is set unconditionally. The two calls
	 * sit in separate try blocks so a failed size still lets the colour through. Both are recorded
	 * as reflective actions that run when the host inflates the views.
	 */
	@SuppressWarnings("deprecation")
	public static void applyTextStyle(RemoteViews views, int viewId, float fontSize, int fontColor) {
		try {
			if (fontSize > 0) {
				views.setFloat(viewId, "setTextSize", fontSize); 
			}
		} catch (Exception ex2) {
			ex2.toString();
		}
		try {
            views.setInt(viewId, "setTextColor", fontColor);
        } catch (Exception ex2) {
            ex2.toString(); 
        }
	}
	
	/**
	 * Gives the four title text views one size. A single try covers all four, so an exception on
	 * one leaves those after it at their previous size. Unlike applyTextStyle there is no check
	 * for a positive size.
	 */
	@SuppressWarnings("deprecation")
	public static void setTitleTextSize(RemoteViews views, float fontSize) {
		try {
			views.setFloat(R.id.textview_title_l, "setTextSize", fontSize); 
			views.setFloat(R.id.textview_title_what, "setTextSize", fontSize); 
			views.setFloat(R.id.textview_title, "setTextSize", fontSize); 
			views.setFloat(R.id.textview_title_r, "setTextSize", fontSize); 
		}catch (Exception ex) {
			ex.toString();
		}
	}
	
	/**
	 * Redraws one widget and pushes it to the AppWidgetManager. wayOfProgressBar goes straight to
	 * setViewVisibility of the progress row and txtForProgressBar into its text; typeOfProgressBar
	 * 1 shows the progress image. requestType 1 takes data from parameters and caches it, 2 reads
	 * the cache back, and any other value leaves the start date at 0 so no rows are drawn. With
	 * repeat true the companion app's version is checked first. Exceptions are swallowed by the
	 * outer catch, which then skips updateAppWidget and leaves the widget as it was.
	 */
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle parameters, int wayOfProgressBar, String txtForProgressBar, int typeOfProgressBar, int requestType, boolean repeat) {		
		// Period start and end, last data time and target currency; 0 means unknown. A currency of
		// 0 or less makes rows show the raw amounts rather than the AmountTC values.
		long last_startDate = 0;
		long last_endDate = 0;
		long lastUpdate = 0;
		long currency = 0;
		
		try {			
			// The default preferences file holds both user settings and the per-widget data cache
			// written below, so both are read through this one object.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			try {
				language = preferences.getString("language", "");
			} catch (Exception ex) {
				ex.toString();
			}
			// When a language key is stored it becomes the JVM default locale and, from API 17,
			// context is replaced by a configuration context in that locale, so later getText
			// calls in this method, including the RTL check, resolve strings in the chosen
			// language; older versions change the shared Resources in place. A key with "-r" is
			// split into language and region, so "pt-rBR" gives Locale("pt", "BR"). Any failure is
			// ignored and the existing locale stays.
			try {
	            if (language == null) {
	                language = "";
	            }
	            if (language != null && language.length() > 0) {
	                Locale locale;
	                if (language.length() == 0) {
	                    locale = getDeviceLocale();
	                } else if (language.contains("-r")) {
	                    String[] parts = language.split("-r");
	                    locale = new Locale(parts[0], parts[1]);
	                } else {
	                    locale = new Locale(language);
	                }
	                Locale.setDefault(locale);
	                Resources res = context.getResources();
	                Configuration cfg = new Configuration(res.getConfiguration());
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	                    cfg.setLocale(locale);
	                    context = context.createConfigurationContext(cfg);
	                } else {
	                    cfg.locale = locale;
	                    res.updateConfiguration(cfg, res.getDisplayMetrics());
	                }
	            }
	        } catch(Exception ex) {}
			RemoteViews rv;
			// The isrtl string is "1" in right-to-left translations; it picks the mirrored layout
			// here and again on the normal path below.
			boolean isRtl = ((String)context.getText(R.string.isrtl)).equals("1");
			// The companion app's version is checked only when repeat is set; -1 (not installed)
			// or any version below 11 builds an explanation screen instead of data and returns
			// before any cached widget data is read or written.
			if (repeat) {
				int handwalletVersion = getHandwalletVersionCode(context);
				if (handwalletVersion == -1 || handwalletVersion < 11 ) { //Handwallet not installed or old version
					if ( isRtl ) {
			    		rv = new RemoteViews(context.getPackageName(), R.layout.budgetcontrol_layout_rtl);
			    	} else {
			    		rv = new RemoteViews(context.getPackageName(), R.layout.budgetcontrol_layout);
			    	}
					// The error screen hides the progress row and the last-update row, and
					// replaces the title with a short notice at size 9 and no icon.
					try { rv.setViewVisibility(R.id.progress_bar_linearlayout, View.GONE); 
		    		rv.setTextViewText(R.id.textview_progress_left2, ""); } 
					catch (Exception e5) { e5.toString(); }
					try { 
						rv.setTextViewText(R.id.textview_title, (String)context.getText(R.string.pay_attention));
						rv.setTextViewText(R.id.textview_title_what, "");
						setTitleTextSize(rv, 9);
						rv.setViewVisibility(R.id.imageview_title, View.GONE);
					} catch (Exception e4) {
						e4.toString();
					}
					rv.setViewVisibility(R.id.linearlayout_lastupdate, View.GONE);
					
					// The language is read again and refreshLocale(false) applies it to the
					// application-level resources; with an empty key that call returns without
					// changes.
					try {
						language = preferences.getString("language", "");
					} catch (Exception ex) {
						ex.toString();
					}
					String txtErrorMessage;
		 			if (language == null) {
		 				language = "";
		 			}
					refreshLocale(false);
					String langCode;
		        	// langCode is the stored key as is, or the device language when none is
		        	// stored. A regional key such as "pt-rBR" matches none of the plain codes
		        	// below and keeps the default size.
		        	if (language.length() > 0) {
		        		langCode = language;
		        	} else {
		        		langCode = getDeviceLocale().getLanguage();
		        	}
		        	// -1 means the package is absent, giving the install text; a present but older
		        	// version gives the upgrade text. Both join two strings with a space.
		        	if (handwalletVersion == -1) {
		        		txtErrorMessage = ((String)context.getText(R.string.in_order_to_use_this_widget_you_need_first_to_install_handwallet)) + " " + context.getText(R.string.press_the_menu_button_to_download_for_free_or_to_check_again_if_it_is_installed);
		        	} else {
		        		txtErrorMessage = ((String)context.getText(R.string.in_order_to_use_this_widget_you_need_first_to_install_a_newer_version_of_handwallet)) + " " + context.getText(R.string.press_the_menu_button_to_upgrade_for_free);
		        	}
                    // Font size for the long explanation, tuned per language: 12 unless a branch
                    // lowers it, so "de" gives 10.7 and "ar" 11.9, while null, "af", "ur" and
                    // unlisted codes keep 12.
                    float set_text_size = 12;
                    if ( langCode==null ) {
                    } else if ( langCode.equals("af") ) { //Afrikaans
                    } else if ( langCode.equals("ar") ) { //Arabic
                        set_text_size = 11.9f;
                    } else if ( langCode.equals("bg") ) { //Bulgarian
                        set_text_size = 10.7f;
                    } else if ( langCode.equals("cs") ) { //Czech
                        set_text_size = 11.0f;
                    } else if ( langCode.equals("da") ) { //Danish
                        set_text_size = 11.7f;
                    } else if ( langCode.equals("de") ) { //German
                        set_text_size = 10.7f;
                    } else if ( langCode.equals("el") ) { //Greek
                        set_text_size = 10.3f;
                    } else if ( langCode.equals("es") ) { //Spanish
                        set_text_size = 11.0f;
                    } else if ( langCode.equals("fi") ) { //Finnish
                        set_text_size = 10.7f;
                    } else if ( langCode.equals("fr") ) { //French
                        set_text_size = 11.0f;
                    } else if ( langCode.equals("hu") ) { //Hungarian
                        set_text_size = 10.3f;
                    } else if ( langCode.equals("in") ) { //Indonesian
                        set_text_size = 10.7f;
                    } else if ( langCode.equals("ja") || langCode.equals("ms") ) { //Japanese, Malay
                        set_text_size = 10.3f;
                    } else if ( langCode.equals("nl") ) { //Dutch
                        set_text_size = 10.7f;
                    } else if ( langCode.equals("pl") ) { //Polish
                        set_text_size = 10.3f;
                    } else if ( langCode.equals("pt") ) { //Portuguese
                        set_text_size = 11.0f;
                    } else if ( langCode.equals("ro") ) { //Romanian
                        set_text_size = 10.9f;
                    } else if ( langCode.equals("ru") ) { //Russian
                        set_text_size = 10.7f;
                    } else if ( langCode.equals("tr") ) { //Turkish
                        set_text_size = 11.0f;
                    } else if (langCode.equals("ur")) { //Urdu
                        //default
                    }
		        	// showBigExplanation blanks the 17 rows and shows the message in white; taps
		        	// on the menu area then open the install activity rather than the menu, and
		        	// the widget is pushed before returning.
		        	showBigExplanation(rv, txtErrorMessage, set_text_size, Color.WHITE);
		        	setInstallClickIntent(context, rv, appWidgetId);
		        	try {
		        		appWidgetManager.updateAppWidget(appWidgetId, rv);
		        	} catch (Exception ex) {
		        		ex.toString();
		        	}
		        	return;
				}
			}
			
			// Kept only when building the pattern below throws; otherwise buildDatePattern
			// replaces it.
			String dateFormat = "DD/MM/YYYY";
			String title = "";
			try {
				title = preferences.getString("widgetTitle"+appWidgetId, "");
			} catch (Exception ex) {}
			// If reading either flag throws, as when a preference holds another type, splitLines
			// falls back to false and invertNumbers keeps whatever was read before the failure.
			boolean invertNumbers = false;
			boolean splitLines;
			try {
				invertNumbers = preferences.getBoolean("invertNumbers", false);
				splitLines = preferences.getBoolean("splitLines", false);
			} catch (Exception ex) {
				splitLines = false;
			}
			// backgroundType is stored as a string; non-numeric text falls back to 1 through
			// parseShortOrDefault.
			short backgroundType = 1;
			try {
				backgroundType = parseShortOrDefault(preferences.getString("backgroundType", "1"), (short) 1);
			} catch (Exception ex) {}
			// Separator code 2 gives "-", 3 gives ".", and 1, any other number or unreadable text
			// gives "/".
			String dateSeparator;
			try {
				short separatorType = parseShortOrDefault(preferences.getString("dateSeparator", "1"), (short) 1);
				if (separatorType == 2) {
					dateSeparator = "-";
				} else if (separatorType == 3) {
					dateSeparator = ".";
				} else {
					dateSeparator = "/";
				}
			} catch (Exception ex) {
				dateSeparator = "/";
			}
			// Combines the separator with the format code, default 2; with "/" and code 2 the
			// pattern is "dd/MM/yy".
			try {
				dateFormat = buildDatePattern(dateSeparator, parseShortOrDefault(preferences.getString("dateFormat", "2"), (short) 2));
			} catch (Exception ex) {}
			// Colours are stored as int ARGB values; the fontColor default -1 is opaque white, the
			// same value as Color.WHITE, and the background default 0 is fully transparent.
			int textColor = Color.WHITE;
			int backgroundColor;
			try {
				textColor = getIntPref(context, "fontColor", -1);
				backgroundColor = getIntPref(context, "backgroundColor", 0);
			} catch (Exception ex) {
				ex.toString();
				backgroundColor = 0;
			}
			float fontSize = 13;
			String spSize;
			boolean currencyExchangeRatesMissing = false;
			
			// requestType 1 means fresh data arrived in parameters. Header values are copied out
			// and stored under keys suffixed with the widget id, so a later requestType 2 redraw,
			// such as from updateAllWidgets, shows the same numbers. currencyExchangeRatesMissing
			// has no id suffix, so the last delivery for any widget sets it for every widget's
			// cached redraw.
			if (requestType == 1) {
				last_startDate = parameters.getLong("startDate");
	    		last_endDate = parameters.getLong("endDate");
	    		lastUpdate = parameters.getLong("lastUpdate");
	    		currency = parameters.getLong("currency");
	    		currencyExchangeRatesMissing = parameters.getBoolean("currencyExchangeRatesMissing");
				putLongPref(context, "last_startDate"+appWidgetId, last_startDate);
				putLongPref(context, "last_endDate"+appWidgetId, last_endDate);
				putLongPref(context, "lastUpdate"+appWidgetId, lastUpdate);
				putLongPref(context, "viewCurrency"+appWidgetId, currency);
				putBooleanPref(context, "currencyExchangeRatesMissing", currencyExchangeRatesMissing);
				// changeNum ties this delivery to the request that asked for it: when the number
				// sent back equals the one stored for the widget, forceUpdate is cleared so
				// sendUpdateIntent sends false next time. Stored 5 and delivered 5 clears it;
				// delivered 4 leaves it set. A missing changeNum reads 0.
				int orgChangeNum = 0;
				try {
					orgChangeNum = parameters.getInt("changeNum");
				} catch (Exception ex) {}
				int newChangeNum = getIntPref(context, "changeNum"+appWidgetId, -1);
				if (orgChangeNum == newChangeNum) {
					putBooleanPref(context, "forceUpdate"+appWidgetId, false);
				}
			} else if (requestType == 2) {
				try {
					last_startDate = preferences.getLong("last_startDate"+appWidgetId, 0);
		    		last_endDate = preferences.getLong("last_endDate"+appWidgetId, 0);
		    		lastUpdate = preferences.getLong("lastUpdate"+appWidgetId, 0);
		    		currency = preferences.getLong("viewCurrency"+appWidgetId, 0);
		    		currencyExchangeRatesMissing = preferences.getBoolean("currencyExchangeRatesMissing", false);
				} catch (Exception ex) {
					lastUpdate = 0;
					currencyExchangeRatesMissing = false;
				}
			}
			// Per-widget display flags: the actions figure is shown by default, budget, gap and
			// total are not, bars are compared across rows by default, and calculateAVG 0 means
			// raw totals rather than averages.
			boolean showActions = preferences.getBoolean("showActions"+appWidgetId, true);
			boolean showBudget = preferences.getBoolean("showBudget"+appWidgetId, false); 
			boolean showGap = preferences.getBoolean("showGap"+appWidgetId, false); 
			boolean compareCategories = preferences.getBoolean("compareCategories"+appWidgetId, true); 
			long calculateAVG = preferences.getLong("calculateAVG"+appWidgetId, 0); 
			boolean showTotal = preferences.getBoolean("showTotal"+appWidgetId, false);
			if (isRtl) {
		    	rv = new RemoteViews(context.getPackageName(),R.layout.budgetcontrol_layout_rtl); 
	    	} else {
	    		rv = new RemoteViews(context.getPackageName(),R.layout.budgetcontrol_layout);
	    	}
			// The explanation overlay is hidden first so a previous error screen does not persist.
			// Background type 2 sets colour 0, type 3 the chosen colour, type 4 one shape drawable
			// and other types the other.
			try {
				rv.setViewVisibility(R.id.big_explanations, View.GONE);
				if (backgroundType==2) {
					rv.setInt(R.id.main_linearlayout, "setBackgroundColor", 0);
				} else if (backgroundType==3) {
					rv.setInt(R.id.main_linearlayout, "setBackgroundColor", backgroundColor);
				} else {
					if (backgroundType == 4) {
						rv.setInt(R.id.main_linearlayout, "setBackgroundResource", R.drawable.myshape_in);
					} else {
						rv.setInt(R.id.main_linearlayout, "setBackgroundResource", R.drawable.myshape);
					}
				}
			} catch (Exception ex) {}
			// fontSize is stored as a string. The default "-1" parses to -1, which applyTextStyle
			// and drawCategoryRow take as keeping the layout's size; an empty value gives 13, and
			// non-numeric text throws and leaves the 13 set above.
			try {
        		spSize = getStringPref(context, "fontSize", "-1");
	            if (spSize != null && spSize.length() > 0) {
	            	fontSize = Float.parseFloat(spSize);
	            } else {
	            	fontSize = 13;
	            }
            } catch (Exception ex) {
				ex.toString(); 
			}
			// The progress row follows the caller: its visibility constant is passed through
			// unchanged, and only type 1 shows the fixed image beside it.
			try {
				rv.setViewVisibility(R.id.progress_bar_linearlayout, wayOfProgressBar);
				rv.setTextViewText(R.id.textview_progress_left2, txtForProgressBar);
				if (typeOfProgressBar == 1) {
					rv.setViewVisibility(R.id.progress_image, View.VISIBLE);
					rv.setImageViewResource(R.id.progress_image, R.drawable.dropbox);	
				} else {
					rv.setViewVisibility(R.id.progress_image, View.GONE);
				}
			} catch (Exception ex3) {
				ex3.toString();
			}
		 	
		 	// Rows and title are built only once a start date is known; with 0 the widget gets
		 	// just the progress row and the menu tap target.
		 	if (last_startDate > 0) {
				// Parallel arrays indexed by slot 0 to 16; slot i is drawn into the views at index
				// i of the id tables.
				String[] categoryNames = new String[categoryCount];   
			    double[] categoryAmounts = new double[categoryCount], categoryBudgets = new double[categoryCount], currency_exchange_rates = new double[categoryCount], categoryAmountsTC = new double[categoryCount];
			    long[] categoryCurrencies = new long[categoryCount]; 
			    int[] categoryStatus = new int[categoryCount];
			    short[] accountTypes = new short[categoryCount], creditCardTypes = new short[categoryCount], categoryMessageSpin = new short[categoryCount];
			    long[] financeInstitutes = new long[categoryCount];
			    long[] syncFIs = new long[categoryCount]; 
			    String[] categoryMessages = new String[categoryCount];
			 	long[] categoryAccountIDs = new long[categoryCount];
			 	// Fills the arrays slot by slot. For type 1 each value is read from the bundle key
			 	// "category"+i+suffix and written back as a string under
			 	// "data"+widgetId+"category"+i+suffix; for widget 42, slot 3, "category3Amount" is
			 	// copied to "data42category3Amount". Bundle getters return 0 for missing numeric
			 	// keys, so absent slots read as zero.
			 	for (int i = 0; i < categoryCount; i++) {
		    		try {
			    		if (requestType == 1) {
			    			categoryAccountIDs[i] = parameters.getLong("category"+i+"ID");
				    		categoryNames[i] = parameters.getString("category"+i+"Name");
				    		categoryAmounts[i] = parameters.getDouble("category"+i+"Amount");
				    		categoryBudgets[i] = parameters.getDouble("category"+i+"Budget");
			    			categoryCurrencies[i] = parameters.getLong("category"+i+"Currency");
			    			categoryStatus[i] = parameters.getInt("category"+i+"Status");
			    			// These four fields, the converted amount and the rate each sit in
			    			// their own try, so a failure there leaves 0 in that value and the
			    			// slot's other fields are still stored.
			    			try {
				    			accountTypes[i] = parameters.getShort("category"+i+"accountType");
				    			creditCardTypes[i] = parameters.getShort("category"+i+"ccType");
				    			financeInstitutes[i] = parameters.getLong("category"+i+"financeInstitute");
				    			syncFIs[i] = parameters.getLong("category"+i+"syncFI");
			    			} catch (Exception ex2) { ex2.toString(); }
			    			
			    			// A clearMessage flag replaces the slot's cached message with
			    			// forceMessage, or "" when absent, and resets its spinner flag to "0";
			    			// both are read back at the end of this iteration.
			    			try {
			    				if (parameters.getBoolean("category"+i+"clearMessage")) {
				    				String txtMsg = "";
				    				try {
				    					txtMsg = parameters.getString("category"+i+"forceMessage");
				    					if (txtMsg == null) {txtMsg = "";}
				    				} catch (Throwable ename) {
				    					txtMsg = "";
				    				}
				    				putStringPref(context, "data"+appWidgetId+"category"+i+"categoryMsg", txtMsg);
									putStringPref(context, "data"+appWidgetId+"category"+i+"categorySpin", "0");
			    				}
			    			} catch (Exception ex2) {}
			    			
			    			try {
			    				categoryAmountsTC[i] = parameters.getDouble("category"+i+"AmountTC");
			    			} catch (Throwable ename) {}
			    			try {
			    				currency_exchange_rates[i] = parameters.getDouble("category"+i+"rateUsed");
			    			} catch (Throwable ename) {}
				    		// Values are cached as strings, numbers included, so the type 2 branch
				    		// below parses them back with valueOf.
				    		putLongPref(context, "data"+appWidgetId+"category"+i+"accID", categoryAccountIDs[i]);
			    			putStringPref(context, "data"+appWidgetId+"category"+i+"Name", categoryNames[i]);
				    		putStringPref(context, "data"+appWidgetId+"category"+i+"Amount", ""+categoryAmounts[i]);
				    		putStringPref(context, "data"+appWidgetId+"category"+i+"Budget", ""+categoryBudgets[i]);
			    			putStringPref(context, "data"+appWidgetId+"category"+i+"Currency", ""+categoryCurrencies[i]);
				    		putStringPref(context, "data"+appWidgetId+"category"+i+"Status", ""+categoryStatus[i]);
				    		putStringPref(context, "data"+appWidgetId+"category"+i+"accountType", ""+accountTypes[i]);
				    		putStringPref(context, "data"+appWidgetId+"category"+i+"ccType", ""+creditCardTypes[i]);
				    		putStringPref(context, "data"+appWidgetId+"category"+i+"financeInstitute", ""+financeInstitutes[i]);
				    		putStringPref(context, "data"+appWidgetId+"category"+i+"syncFI", ""+syncFIs[i]);
				    		putStringPref(context, "data"+appWidgetId+"category"+i+"AmountTC", ""+categoryAmountsTC[i]);
				    		putStringPref(context, "data"+appWidgetId+"category"+i+"rateUsed", ""+currency_exchange_rates[i]);
			    		} else if (requestType == 2) {
			    			categoryAccountIDs[i] = preferences.getLong("data"+appWidgetId+"category"+i+"accID", 0);
				    		categoryNames[i] = preferences.getString("data"+appWidgetId+"category"+i+"Name", "");
				    		if (categoryNames[i].length() > 0) {
				    			categoryAmounts[i] = Double.valueOf(preferences.getString("data"+appWidgetId+"category"+i+"Amount", ""));
					    		categoryBudgets[i] = Double.valueOf(preferences.getString("data"+appWidgetId+"category"+i+"Budget", ""));
					    		categoryCurrencies[i] = Long.valueOf(preferences.getString("data"+appWidgetId+"category"+i+"Currency", ""));
					    		categoryStatus[i] = Integer.valueOf(preferences.getString("data"+appWidgetId+"category"+i+"Status", ""));
					    		try {
						    		accountTypes[i] = Short.valueOf(preferences.getString("data"+appWidgetId+"category"+i+"accountType", ""));
					    			creditCardTypes[i] = Short.valueOf(preferences.getString("data"+appWidgetId+"category"+i+"ccType", ""));
					    			financeInstitutes[i] = Long.valueOf(preferences.getString("data"+appWidgetId+"category"+i+"financeInstitute", ""));
					    			syncFIs[i] = Long.valueOf(preferences.getString("data"+appWidgetId+"category"+i+"syncFI", ""));
				    			} catch (Exception ex2) {}
				    			try {
				    				categoryAmountsTC[i] = Double.valueOf(preferences.getString("data"+appWidgetId+"category"+i+"AmountTC", ""));
				    			}catch (Throwable ename) {}
				    			try {
				    				currency_exchange_rates[i] = Double.valueOf(preferences.getString("data"+appWidgetId+"category"+i+"rateUsed", ""));
				    			}catch (Throwable ename) {}
			    			}
			    		}
	    				// Message and spinner flag come from the cache for both request types, so
	    				// a clearMessage just written above shows in this same redraw.
	    				categoryMessages[i] = preferences.getString("data"+appWidgetId+"category"+i+"categoryMsg", "");
    					categoryMessageSpin[i] = parseShortOrDefault(preferences.getString("data"+appWidgetId+"category"+i+"categorySpin", "0"), (short) 0);
			    	} catch (Exception e) {
						e.toString();
						categoryNames[i] = "";  
			    	    categoryAmounts[i] = 0;
			    	    categoryBudgets[i] = 0;
					}
			    }
			 	// Slots without a positive account id count as empty: amounts become 0, rate 1 and
			 	// status 0, so they add nothing to the total and cannot raise the missing-rate
			 	// state. Their name is kept, so a named slot still draws a row showing 0.
			 	for (int i = 0; i < categoryCount; i++) {
			    	 if (categoryAccountIDs[i] <= 0) {
			    		 categoryAmounts[i] = 0;
			    		 categoryAmountsTC[i] = 0;
			    		 currency_exchange_rates[i] = 1;
			    		 categoryStatus[i] = 0;
			    	 }
			    }
			 	// total and totalRate are computed only on the date-title path below; with a
			 	// custom title the total row shows an empty figure and its bar uses a total of 0.
			 	double total = 0;
			 	double totalRate = 1;
			 	String txtTotal = "";
			 	String txtTotalTitle = "";
				// A custom title takes the whole title row and hides the icon; otherwise the row
				// shows an average-period icon, the start date and a balances label.
				if (title.length() > 0) {
					setTitleTextSize(rv, fontSize);
					applyTextStyle(rv, R.id.textview_title, fontSize, textColor);
		    		try {
		    			rv.setTextViewText(R.id.textview_title, title);
						rv.setTextViewText(R.id.textview_title_what, "");
						rv.setViewVisibility(R.id.imageview_title, View.GONE);
		    		} catch (Exception ex5) {
		    			ex5.toString();
					}
		    	} else {
		    		// calculateAVG 1 to 5 selects the day, week, month, quarter or year icon;
		    		// other values hide it.
		    		if (calculateAVG >= 1 && calculateAVG <= 5) {
			    		try {
							rv.setViewVisibility(R.id.imageview_title, View.VISIBLE);
							if (calculateAVG == 1) {
								rv.setImageViewResource(R.id.imageview_title, R.drawable.avg_day);
							} else if (calculateAVG == 2) {
								rv.setImageViewResource(R.id.imageview_title, R.drawable.avg_week);
							} else if (calculateAVG == 3) {
								rv.setImageViewResource(R.id.imageview_title, R.drawable.avg_month);
							} else if (calculateAVG == 4) {
								rv.setImageViewResource(R.id.imageview_title, R.drawable.avg_quarter);
							} else if (calculateAVG == 5) {
								rv.setImageViewResource(R.id.imageview_title, R.drawable.avg_year);
							}
			    		} catch (Exception ex5) {
			    			ex5.toString();
						}
			    	} else {
			    		try {
							rv.setViewVisibility(R.id.imageview_title, View.GONE);
			    		} catch (Exception ex5) {
			    			ex5.toString();
						}
			    	}
			    	// The start date is formatted with the user's pattern; an unknown format code
			    	// yields an empty pattern and so an empty date.
			    	String txtDate = formatDateWithPattern(dateFormat, last_startDate);
					applyTextStyle(rv, R.id.textview_title, fontSize, textColor);
					try {
						rv.setTextViewText(R.id.textview_title, txtDate);
					} catch (Exception ex2) {
						ex2.toString();
					}
					
					// The total adds each active slot's raw amount when no target currency is set,
					// or its converted amount otherwise. Mixed currencies without a target give a
					// select-currency prompt, and a negative rate or status 99 blanks the figure;
					// both cases reset total to 0. Otherwise the figure is truncated to an int, so
					// 100.7 plus 50.6 shows "151".
					if (showTotal) {
						int firstIndex = -1;
						boolean differentCurrencies = false;
						for (int i=0;i<categoryCount;i++) {
							if (categoryAccountIDs[i]>0) {
								if (firstIndex < 0) {
									firstIndex = i;
								}
								// Any active slot whose currency differs from the first active
								// one marks mixed currencies.
								if (categoryCurrencies[i] != categoryCurrencies[firstIndex]) {
									differentCurrencies = true;
								}
								if (currency <= 0) {
									total +=  categoryAmounts[i];
								} else {
									total +=  categoryAmountsTC[i];
									if (currency_exchange_rates[i] < 0) {
										totalRate = -1;
									}
								}
								if (categoryStatus[i] == 99) {
									totalRate = -1;
								}
							}
						}
						txtTotalTitle = (String)context.getText(R.string.total);
						if (currency <= 0 && differentCurrencies) {
							txtTotal = (String)context.getText(R.string.select_currency);
							total = 0;
						} else if (totalRate < 0) {
							txtTotal = "";
							total = 0;
						} else {
							txtTotal = ""+(int)total;
						}
					}
					
					setTitleTextSize(rv, fontSize);
					applyTextStyle(rv, R.id.textview_title_what, fontSize, textColor);
					
					try {
						rv.setTextViewText(R.id.textview_title_what, context.getText(R.string.balances));
					} catch (Exception ex2) {
						ex2.toString();
					}
		    	}
				
				try {
					// numOfChanges is a global int preference; a positive count shows the update
					// icon beside the last-update time.
					if (getIntPref(context, "numOfChanges", 0) > 0) {
		    			rv.setImageViewResource(R.id.imageview_lastupdate_update, R.drawable.update);
		    			rv.setViewVisibility(R.id.linearlayout_imageview_lastupdate_update, View.VISIBLE);
		    		} else {
		    			rv.setViewVisibility(R.id.linearlayout_imageview_lastupdate_update, View.GONE);
		    		}
				} catch (Exception ex2) {
					ex2.toString();
				}
				
				// The target currency id picks a flag drawable; getCurrencyFlag returns 0 for 0
				// and for unknown ids, which hides the flag row.
				int currency_id = (int) currency;
				try {
					int flag = getCurrencyFlag(currency_id);
		    		if (flag != 0) { 
		    			rv.setImageViewResource(R.id.imageview_currency, flag); 
		    			rv.setViewVisibility(R.id.linearlayout_currency, View.VISIBLE);
		    		} else {
		    			rv.setViewVisibility(R.id.linearlayout_currency, View.GONE);
		    		} 
				} catch (Exception ex2) {
					ex2.toString();
				}
				
		    	// A last-update time of 0 or less shows the unknown text; otherwise it is
		    	// formatted as "dd/MM/yyyy HH:mm" in the default time zone.
		    	String txtLastUpdate = ""; 
	    		if (lastUpdate <= 0) {
	    			txtLastUpdate = (String)context.getText(R.string.unknown);
	    		} else {
	    			txtLastUpdate = formatDate(lastUpdate);
	    		}
	    		applyTextStyle(rv, R.id.textview_lastupdate_label, fontSize, textColor);
				applyTextStyle(rv, R.id.textview_lastupdate_date, fontSize, textColor);
		    	try {
		    		rv.setTextViewText(R.id.textview_lastupdate_label, context.getText(R.string.last_update));
		    		rv.setTextViewText(R.id.textview_lastupdate_date, txtLastUpdate);
		    	} catch (Exception e5) {
					e5.toString();
				}
		    	
		    	// Shown unless the per-widget flag is false; the labels above are filled either
		    	// way.
		    	boolean showLastUpdate = true;
		    	try {
		    		showLastUpdate = preferences.getBoolean("showLastUpdate"+appWidgetId, true);
		    	} catch (Exception ex) {
		    		showLastUpdate = true;
		    	}
				
				if (showLastUpdate) {
		    		rv.setViewVisibility(R.id.linearlayout_lastupdate, View.VISIBLE); 
				} else {
		    		rv.setViewVisibility(R.id.linearlayout_lastupdate, View.GONE); 
				}

				// maxAmount sets how bars are scaled. -1, when rows are not compared, makes each
				// bar relative to its own budget or amount. Otherwise it is the largest absolute
				// amount (raw or converted, matching the display) or budget among named slots,
				// raised to the total when shown; amounts 200 and -500 with a budget of 300 give
				// 500. If every value is 0 it stays 0, which drawCategoryRow also treats as
				// per-row scaling.
				double maxAmount = -1;
				if (compareCategories) {
					maxAmount = 0;
					for (int i=0;i<categoryAmounts.length;i++) {
						if (categoryNames[i]!=null && categoryNames[i].length()>0) { //if account name exist, display category
							if (currency <= 0) {
								if (Math.abs(categoryAmounts[i]) > maxAmount) {
									maxAmount = Math.abs(categoryAmounts[i]);
								}
							} else {
								if (Math.abs(categoryAmountsTC[i]) > maxAmount) {
									maxAmount = Math.abs(categoryAmountsTC[i]);
								}
							}
							if (Math.abs(categoryBudgets[i]) > maxAmount) {
								maxAmount = Math.abs(categoryBudgets[i]);
							}
						}
					}
					if (showTotal && maxAmount < Math.abs(total)) {
						maxAmount = Math.abs(total);
					}
				}
				
				// Missing exchange rates hide the rows behind a message only when actions or gap
				// figures would be shown; a budget-only display still draws rows.
				if (currencyExchangeRatesMissing && (showActions || showGap)) {
					showBigExplanation(rv, (String)context.getText(R.string.exchange_rates_are_missing_change_currency_or_start_handwallet_and_download_exchange_rates), fontSize, textColor);
				} else {
					rv.setViewVisibility(R.id.big_explanations, View.GONE);
					
					// Whole days in the period, truncated by integer division; drawCategoryRow
					// divides by it to turn totals into averages.
					long daysSpan = (last_endDate-last_startDate)/DateUtils.DAY_IN_MILLIS;
					
					// Bar colours are loaded into the static fields here, before any
					// drawCategoryRow call, because that method reads them rather than taking them
					// as parameters. Defaults are fixed ARGB ints.
					minusColor = preferences.getInt("minusColor", -2130739200); 
					minusExceptionColor = preferences.getInt("minusExceptionColor", -2130771968);
					plusColor = preferences.getInt("plusColor", -2147458048);
					plusExceptionColor = preferences.getInt("plusExceptionColor", -2139095296);

					
					// The total row reuses drawCategoryRow for its bar, passing slot 0's budget
					// and totalRate, then overwrites the texts it set with the label and figure
					// computed above, gives the figure a minimum width of 150 and a fixed icon.
					if (showTotal) {
						rv.setViewVisibility(R.id.framelayout_cattotal, View.VISIBLE);
						drawCategoryRow(R.id.linearlayout_sec_cattotal, "", R.id.textview_sec_cattotal, (short)0,
								R.id.imageview_pbtotal, (short)0, (short)0, 0, 0, context, rv, 
								showActions, showBudget, showGap, calculateAVG, daysSpan, 
								R.id.textview_cattotal, R.id.textview_catamounttotal, R.id.imageview_fitotal, R.id.imageview_cattotal,
								(String)context.getText(R.string.total), total, categoryBudgets[0],
								fontSize, textColor, invertNumbers, splitLines, maxAmount, totalRate); 
						rv.setTextViewText(R.id.textview_cattotal, txtTotalTitle);
						rv.setTextViewText(R.id.textview_catamounttotal, txtTotal);
						rv.setInt(R.id.textview_catamounttotal, "setMinWidth", 150);
						rv.setImageViewResource(R.id.imageview_fitotal, R.drawable.total);
                    } else {
						rv.setViewVisibility(R.id.framelayout_cattotal, View.GONE);
						try {
                            rv.setViewVisibility(R.id.linearlayout_sec_cattotal, View.GONE);
                        } catch (Throwable ename) {}
                    }
					
            		// Each slot's amount is its raw value without a target currency, or its
            		// converted value when that slot's rate is non-negative; a negative rate
            		// zeroes the amount and is passed on so the row shows the missing-rate message
            		// instead of numbers.
            		for (int i = 0; i < categoryCount; i++) {
            			double cat_amount = 0;
            			double rate = 1;
            			if (currency <= 0) {
            				cat_amount = categoryAmounts[i];
            			} else {
            				rate = currency_exchange_rates[i];
            				if (rate >= 0) {
            					cat_amount = categoryAmountsTC[i];
            				} else {
            					cat_amount = 0;
            				}
            			}
            			drawCategoryRow(secCatLinearLayoutIds[i], categoryMessages[i], secCatTextIds[i], categoryMessageSpin[i],
            					progressBarIds[i], accountTypes[i], creditCardTypes[i], syncFIs[i], categoryStatus[i], context, rv, 
            					showActions, showBudget, showGap, calculateAVG, daysSpan, 
            					catTextIds[i], catAmountIds[i], financeIconIds[i], categoryIconIds[i], 
            					categoryNames[i], cat_amount, categoryBudgets[i],
            					fontSize, textColor, invertNumbers, splitLines, maxAmount, rate);
                    }
	            }
		 	}
		 	// Both the row and the no-row paths end here: the menu area is pointed at the menu
		 	// activity and the views are pushed.
		 	setMenuClickIntent(context, rv, appWidgetId);
		 	try {
		 		appWidgetManager.updateAppWidget(appWidgetId, rv);
		 	} catch (Exception ex) {
		 		ex.toString();
		 	}
		} catch (Exception e) {
			e.toString();
		}	
	}
	
	/**
	 * View-id tables for the 17 rows. Index i in each table belongs to slot i, so the tables must
	 * keep the same order and a length equal to categoryCount.
	 */
	public static final int[] secCatLinearLayoutIds = {R.id.linearlayout_sec_cat1, R.id.linearlayout_sec_cat2, R.id.linearlayout_sec_cat3, R.id.linearlayout_sec_cat4, 
														R.id.linearlayout_sec_cat5, R.id.linearlayout_sec_cat6, R.id.linearlayout_sec_cat7, R.id.linearlayout_sec_cat8, 
														R.id.linearlayout_sec_cat9, R.id.linearlayout_sec_cat10, R.id.linearlayout_sec_cat11, R.id.linearlayout_sec_cat12, 
														R.id.linearlayout_sec_cat13, R.id.linearlayout_sec_cat14, R.id.linearlayout_sec_cat15, R.id.linearlayout_sec_cat16,
														R.id.linearlayout_sec_cat17};
	public static final int[] secCatTextIds = {R.id.textview_sec_cat1, R.id.textview_sec_cat2, R.id.textview_sec_cat3, R.id.textview_sec_cat4,
												R.id.textview_sec_cat5, R.id.textview_sec_cat6, R.id.textview_sec_cat7, R.id.textview_sec_cat8,
												R.id.textview_sec_cat9, R.id.textview_sec_cat10, R.id.textview_sec_cat11, R.id.textview_sec_cat12,
												R.id.textview_sec_cat13, R.id.textview_sec_cat14, R.id.textview_sec_cat15, R.id.textview_sec_cat16,
												R.id.textview_sec_cat17};
	 public static final int[] catTextIds = {R.id.textview_cat1, R.id.textview_cat2, R.id.textview_cat3, R.id.textview_cat4,
											R.id.textview_cat5, R.id.textview_cat6, R.id.textview_cat7, R.id.textview_cat8,
											R.id.textview_cat9, R.id.textview_cat10, R.id.textview_cat11, R.id.textview_cat12,
											R.id.textview_cat13, R.id.textview_cat14, R.id.textview_cat15, R.id.textview_cat16,
											R.id.textview_cat17};
	 public static final int[] catAmountIds = {R.id.textview_catamount1, R.id.textview_catamount2, R.id.textview_catamount3, R.id.textview_catamount4,
												R.id.textview_catamount5, R.id.textview_catamount6, R.id.textview_catamount7, R.id.textview_catamount8,
												R.id.textview_catamount9, R.id.textview_catamount10, R.id.textview_catamount11, R.id.textview_catamount12,
												R.id.textview_catamount13, R.id.textview_catamount14, R.id.textview_catamount15, R.id.textview_catamount16,
												R.id.textview_catamount17};
	 public static final int[] progressBarIds = {R.id.imageview_pb1, R.id.imageview_pb2, R.id.imageview_pb3, R.id.imageview_pb4,
											R.id.imageview_pb5, R.id.imageview_pb6, R.id.imageview_pb7, R.id.imageview_pb8,
											R.id.imageview_pb9, R.id.imageview_pb10, R.id.imageview_pb11, R.id.imageview_pb12,
											R.id.imageview_pb13, R.id.imageview_pb14, R.id.imageview_pb15, R.id.imageview_pb16,
											R.id.imageview_pb17};
	 public static final int[] financeIconIds = {R.id.imageview_fi1, R.id.imageview_fi2, R.id.imageview_fi3, R.id.imageview_fi4,
													R.id.imageview_fi5, R.id.imageview_fi6, R.id.imageview_fi7, R.id.imageview_fi8,
													R.id.imageview_fi9, R.id.imageview_fi10, R.id.imageview_fi11, R.id.imageview_fi12,
													R.id.imageview_fi13, R.id.imageview_fi14, R.id.imageview_fi15, R.id.imageview_fi16,
													R.id.imageview_fi17};
	 public static final int[] categoryIconIds = {R.id.imageview_cat1, R.id.imageview_cat2, R.id.imageview_cat3, R.id.imageview_cat4,
		 													R.id.imageview_cat5, R.id.imageview_cat6, R.id.imageview_cat7, R.id.imageview_cat8,
		 													R.id.imageview_cat9, R.id.imageview_cat10, R.id.imageview_cat11, R.id.imageview_cat12,
		 													R.id.imageview_cat13, R.id.imageview_cat14, R.id.imageview_cat15, R.id.imageview_cat16,
		 													R.id.imageview_cat17};
	
	/**
	 * Replaces the rows with one message: the size is set only when positive, each row's texts are
	 * cleared and its icons made INVISIBLE so they keep their space, and the explanation view is
	 * filled and shown last. An exception inside the loop stops the remaining clears and skips
	 * showing the message.
	 */
	@SuppressWarnings("deprecation")
	public static void showBigExplanation(RemoteViews rv, String txtExplanation, float fontSize, int fontColor) {
		try {
			if (fontSize > 0) {
				rv.setFloat(R.id.big_explanations, "setTextSize", fontSize);
			}
		} catch (Exception ex2) {
			ex2.toString(); 
		}

		try {
			try {
	            rv.setInt(R.id.textview_cat1, "setTextColor", fontColor);
	        } catch (Exception ex2) {
	            ex2.toString();
	        }

			for (int i = 0; i < categoryCount; i++) {
				rv.setTextViewText(catTextIds[i], "");
				rv.setTextViewText(catAmountIds[i], "");
				rv.setTextViewText(secCatTextIds[i], "");
				try {
					rv.setViewVisibility(categoryIconIds[i], View.INVISIBLE);
				} catch (Exception ex2) {
		            ex2.toString();
		        }
				try {
					rv.setViewVisibility(financeIconIds[i], View.INVISIBLE);
				} catch (Exception ex2) {
		            ex2.toString();
		        }
			}
         	rv.setTextViewText(R.id.big_explanations, txtExplanation);
         	rv.setViewVisibility(R.id.big_explanations, View.VISIBLE);
		} catch (Exception ex2) {
			ex2.toString(); 
		}
	}
    
    /**
     * Bar colours as ARGB ints shared by the rows: plus for a positive figure, minus for a
     * negative one, and the exception variants for the part of an amount beyond its budget. They
     * are 0 until updateWidget loads them.
     */
    public static int minusColor , minusExceptionColor, plusColor, plusExceptionColor;

    /**
     * Maps a date-format code to a SimpleDateFormat pattern joined by sep: 1 to 3 put the day
     * first, 4 to 6 and 9 the month first, 7 and 8 the year first; 3, 6 and 9 drop the year, and 6
     * and 9 give the same pattern. With "." and code 7 the result is "yyyy.MM.dd"; other codes
     * return "".
     */
    public static String buildDatePattern(String sep, short dateFormat) {
        switch (dateFormat) {
            case 1: return "dd"+sep+"MM"+sep+"yyyy";
            case 2: return "dd"+sep+"MM"+sep+"yy";
            case 3: return "dd"+sep+"MM";
            case 4: return "MM"+sep+"dd"+sep+"yyyy";
            case 5: return "MM"+sep+"dd"+sep+"yy";
            case 6: return "MM"+sep+"dd";
            case 7: return "yyyy"+sep+"MM"+sep+"dd";
            case 8: return "yy"+sep+"MM"+sep+"dd";
            case 9: return "MM"+sep+"dd";
            default: return "";
        }
    }
    
    /**
     * Applies the stored language to the application context's resources. With an empty key it
     * does nothing unless force is true, in which case applyLocale maps "" to the device locale. A
     * failure in the first call, for instance when no application context is set, returns at once;
     * a failure in the API 26+ call is ignored.
     */
    public static void refreshLocale(boolean force) {
        if (language == null) {
            language = "";
        }
        try {
            Context appCtx = MyApp.appContext;
            if (language.length() <= 0 && force == false) {
                return;
            }
            applyLocale(appCtx.getResources(), language);
        } catch(Exception ex) {
            ex.toString();
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                applyLocale(MyApp.appContext.getResources(), language);
            }
        } catch (Throwable ename) { }
    }
    
    /**
     * Turns a stored key into a Locale: "" gives the device locale, five regional keys such as
     * "zh-rTW" are split by hand into language and region, and any other key is used whole as a
     * language code.
     */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Resources res, String localeKey) {
        try {
            AssetManager assets = res.getAssets();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration config = new Configuration(res.getConfiguration());
            if (localeKey.equals("")) {
                config.locale = getDeviceLocale();
            } else if (localeKey.equals("zh-rTW")) {
                config.locale = new Locale("zh", "TW");
            } else if (localeKey.equals("en-rGB")) {
                config.locale = new Locale("en", "GB");
            } else if (localeKey.equals("pa-rXX")) {
                config.locale = new Locale("pa", "XX");
            } else if (localeKey.equals("pt-rBR")) {
                config.locale = new Locale("pt", "BR");
            } else if (localeKey.equals("pa-rPK")) {
                config.locale = new Locale("pa", "PK");
            } else {
                config.locale = new Locale(localeKey);
            }
            try {
                new Resources(assets, dm, config);
            } catch (Throwable ename) { }
            // The chosen locale becomes the JVM default, with the regional keys mapped again, so
            // later Locale-dependent formatting such as SimpleDateFormat follows it.
            try {
                if (localeKey.equals("zh-rTW")) {
                    Locale.setDefault(new Locale("zh", "TW"));
                } else if (localeKey.equals("en-rGB")) {
                    Locale.setDefault(new Locale("en", "GB"));
                } else if (localeKey.equals("pt-rBR")) {
                    Locale.setDefault(new Locale("pt", "BR"));
                } else if (localeKey.equals("pa-rPK")) {
                    Locale.setDefault(new Locale("pa", "PK"));
                } else {
                    Locale.setDefault(new Locale(localeKey));
                }
            } catch (Throwable ename) { }
        } catch (Exception ex) { ex.toString(); }
    }
    
	/**
	 * Formats a millisecond time as day, month, year, hours and minutes with a fresh formatter per
	 * call, in the default locale and time zone; formatDateTime adds seconds.
	 */
	public static String formatDate(Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return sdf.format(new Date(time)); 
	}
	
	public static String formatDateTime(Long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return sdf.format(new Date(time)); 
	}
	
	/**
	 * An invalid pattern makes the SimpleDateFormat constructor throw, and the method returns ""
	 * instead.
	 */
	public static String formatDateWithPattern(String _datePattern, long _time) {
		try {
            SimpleDateFormat sdf = new SimpleDateFormat(_datePattern);
            return sdf.format(new Date(_time)); 
        } catch (Exception ex) {
            return "";
        }
	}

	/**
	 * Sends taps on the menu area and the menu button to the menu activity. The widget id is
	 * appended to the intent's data URI, for example ending in "/widget/id/42", because
	 * PendingIntents with the same component and request code 0 are matched by their data; without
	 * it the widgets would share one PendingIntent.
	 */
	public static void setMenuClickIntent(Context context, RemoteViews rv, int appWidgetId) {
		try {
			Intent intent = new Intent(context, MenuBeehive.class);
			Uri data = Uri.withAppendedPath(Uri.parse("URI_SCHEME://widget/id/"), String.valueOf(appWidgetId));
			intent.setData(data);
			PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
			} else {
			    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
			}
			rv.setOnClickPendingIntent(R.id.menu_linearlayout, pendingIntent);
			rv.setOnClickPendingIntent(R.id.buttonMenu, pendingIntent);
		} catch (Throwable ename) {
			ename.toString();
		}
	}
	
	/**
	 * Same wiring as setMenuClickIntent, but taps open the install activity; updateWidget uses it
	 * on the outdated-or-missing screen.
	 */
	public static void setInstallClickIntent(Context context, RemoteViews rv, int appWidgetId) {
		try {
			Intent intent = new Intent(context, InstallHandWallet.class);
			Uri data = Uri.withAppendedPath(Uri.parse("URI_SCHEME://widget/id/"), String.valueOf(appWidgetId));
			intent.setData(data);
			PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
			} else {
			    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
			}
			rv.setOnClickPendingIntent(R.id.menu_linearlayout, pendingIntent);
			rv.setOnClickPendingIntent(R.id.buttonMenu, pendingIntent);
		} catch (Throwable ename) {
			ename.toString();
		}
	}
	
	/**
	 * Maps a currency id to a flag or currency drawable; 33 and 34 share one image, and 0 or an id
	 * not listed returns 0, which updateWidget reads as no flag.
	 */
	public static int getCurrencyFlag(int currency_id) {
		int flag = 0;
		switch (currency_id) {
			case 163:
				flag = R.drawable.countries_zambia;
				break;
			case 164:
				flag = R.drawable.countries_zimbabwe;
				break;
			case 162:
				flag = R.drawable.countries_south_africa;
				break;
			case 161:
				flag = R.drawable.countries_yemen;
				break;
			case 1:
				flag = R.drawable.countries_united_arab_emirates;
				break;
			case 2:
				flag = R.drawable.countries_afghanistan;
				break;
			case 3:
				flag = R.drawable.countries_albania;
				break;
			case 4:
				flag = R.drawable.countries_armenia;
				break;
			case 5:
				flag = R.drawable.countries_netherlands_antilles;
				break;
			case 6:
				flag = R.drawable.countries_angola;
				break;
			case 7:
				flag = R.drawable.countries_argentina;
				break;
			case 8:
				flag = R.drawable.countries_australia;
				break;
			case 9:
				flag = R.drawable.countries_aruba;
				break;
			case 10:
				flag = R.drawable.countries_azerbaijan;
				break;
			case 11:
				flag = R.drawable.countries_bosnia_and_herzegovina;
				break;
			case 12:
				flag = R.drawable.countries_barbados;
				break;
			case 13:
				flag = R.drawable.countries_bangladesh;
				break;
			case 14:
				flag = R.drawable.countries_bulgaria;
				break;
			case 15:
				flag = R.drawable.countries_bahrain;
				break;
			case 16:
				flag = R.drawable.countries_burundi;
				break;
			case 17:
				flag = R.drawable.countries_bermuda;
				break;
			case 18:
				flag = R.drawable.countries_brunei;
				break;
			case 19:
				flag = R.drawable.countries_bolivia;
				break;
			case 20:
				flag = R.drawable.countries_brazil;
				break;
			case 21:
				flag = R.drawable.countries_bahamas;
				break;
			case 22:
				flag = R.drawable.countries_bhutan;
				break;
			case 23:
				flag = R.drawable.countries_botswana;
				break;
			case 24:
				flag = R.drawable.countries_belarus;
				break;
			case 25:
				flag = R.drawable.countries_belize;
				break;
			case 26:
				flag = R.drawable.countries_canada;
				break;
			case 27:
				flag = R.drawable.countries_congo_kinshasa_zaire;
				break;
			case 28:
				flag = R.drawable.countries_switzerland;
				break;
			case 29:
				flag = R.drawable.countries_chile;
				break;
			case 30:
				flag = R.drawable.countries_china;
				break;
			case 31:
				flag = R.drawable.countries_colombia;
				break;
			case 32:
				flag = R.drawable.countries_costa_rica;
				break;
			case 33:
			case 34:
				flag = R.drawable.countries_cuba;
				break;
			case 35:
				flag = R.drawable.countries_cape_verde;
				break;
			case 36:
				flag = R.drawable.countries_czech_republic;
				break;
			case 37:
				flag = R.drawable.countries_djibouti;
				break;
			case 38:
				flag = R.drawable.countries_denmark;
				break;
			case 39:
				flag = R.drawable.countries_dominican_republic;
				break;
			case 40:
				flag = R.drawable.countries_algeria;
				break;
			case 41:
				flag = R.drawable.countries_egypt;
				break;
			case 42:
				flag = R.drawable.countries_eritrea;
				break;
			case 43:
				flag = R.drawable.countries_ethiopia;
				break;
			case 44:
				flag = R.drawable.countries_european_union;
				break;
			case 45:
				flag = R.drawable.countries_fiji;
				break;
			case 46:
				flag = R.drawable.countries_falkland_malvinas;
				break;
			case 47:
				flag = R.drawable.countries_united_kingdom;
				break;
			case 48:
				flag = R.drawable.countries_georgia;
				break;
			case 49:
				flag = R.drawable.countries_guernsey;
				break;
			case 50:
				flag = R.drawable.countries_ghana;
				break;
			case 51:
				flag = R.drawable.countries_gibraltar;
				break;
			case 52:
				flag = R.drawable.countries_gambia;
				break;
			case 53:
				flag = R.drawable.countries_guinea;
				break;
			case 54:
				flag = R.drawable.countries_guatemala;
				break;
			case 55:
				flag = R.drawable.countries_guyana;
				break;
			case 56:
				flag = R.drawable.countries_hong_kong;
				break;
			case 57:
				flag = R.drawable.countries_honduras;
				break;
			case 58:
				flag = R.drawable.countries_croatia;
				break;
			case 59:
				flag = R.drawable.countries_haiti;
				break;
			case 60:
				flag = R.drawable.countries_hungary;
				break;
			case 61:
				flag = R.drawable.countries_indonesia;
				break;
			case 62:
				flag = R.drawable.countries_israel;
				break;
			case 63:
				flag = R.drawable.countries_isle_of_man;
				break;
			case 64:
				flag = R.drawable.countries_india;
				break;
			case 65:
				flag = R.drawable.countries_iraq;
				break;
			case 66:
				flag = R.drawable.countries_iran;
				break;
			case 67:
				flag = R.drawable.countries_iceland;
				break;
			case 68:
				flag = R.drawable.countries_jersey;
				break;
			case 69:
				flag = R.drawable.countries_jamaica;
				break;
			case 70:
				flag = R.drawable.countries_jordan;
				break;
			case 71:
				flag = R.drawable.countries_japan;
				break;
			case 72:
				flag = R.drawable.countries_kenya;
				break;
			case 73:
				flag = R.drawable.countries_kyrgyzstan;
				break;
			case 74:
				flag = R.drawable.countries_cambodja;
				break;
			case 75:
				flag = R.drawable.countries_comoros;
				break;
			case 76:
				flag = R.drawable.countries_korea_north;
				break;
			case 77:
				flag = R.drawable.countries_korea_south;
				break;
			case 78:
				flag = R.drawable.countries_kuwait;
				break;
			case 79:
				flag = R.drawable.countries_cayman_islands;
				break;
			case 80:
				flag = R.drawable.countries_kazakhstan;
				break;
			case 81:
				flag = R.drawable.countries_laos;
				break;
			case 82:
				flag = R.drawable.countries_lebanon;
				break;
			case 83:
				flag = R.drawable.countries_sri_lanka;
				break;
			case 84:
				flag = R.drawable.countries_liberia;
				break;
			case 85:
				flag = R.drawable.countries_lesotho;
				break;
			case 86:
				flag = R.drawable.countries_lithuania;
				break;
			case 87:
				flag = R.drawable.countries_latvia;
				break;
			case 88:
				flag = R.drawable.countries_libya;
				break;
			case 89:
				flag = R.drawable.countries_morocco;
				break;
			case 90:
				flag = R.drawable.countries_moldova;
				break;
			case 91:
				flag = R.drawable.countries_madagascar;
				break;
			case 92:
				flag = R.drawable.countries_macedonia;
				break;
			case 93:
				flag = R.drawable.countries_myanmar;
				break;
			case 94:
				flag = R.drawable.countries_mongolia;
				break;
			case 95:
				flag = R.drawable.countries_macao;
				break;
			case 96:
				flag = R.drawable.countries_mauritania;
				break;
			case 97:
				flag = R.drawable.countries_mauritius;
				break;
			case 98:
				flag = R.drawable.countries_maldives;
				break;
			case 99:
				flag = R.drawable.countries_malawi;
				break;
			case 100:
				flag = R.drawable.countries_mexico;
				break;
			case 101:
				flag = R.drawable.countries_malaysia;
				break;
			case 102:
				flag = R.drawable.countries_mozambique;
				break;
			case 103:
				flag = R.drawable.countries_namibia;
				break;
			case 104:
				flag = R.drawable.countries_nigeria;
				break;
			case 105:
				flag = R.drawable.countries_nicaragua;
				break;
			case 106:
				flag = R.drawable.countries_norway;
				break;
			case 107:
				flag = R.drawable.countries_nepal;
				break;
			case 108:
				flag = R.drawable.countries_new_zealand;
				break;
			case 109:
				flag = R.drawable.countries_oman;
				break;
			case 110:
				flag = R.drawable.countries_panama;
				break;
			case 111:
				flag = R.drawable.countries_peru;
				break;
			case 112:
				flag = R.drawable.countries_papua_new_guinea;
				break;
			case 113:
				flag = R.drawable.countries_philippines;
				break;
			case 114:
				flag = R.drawable.countries_pakistan;
				break;
			case 115:
				flag = R.drawable.countries_poland;
				break;
			case 116:
				flag = R.drawable.countries_paraguay;
				break;
			case 117:
				flag = R.drawable.countries_qatar;
				break;
			case 118:
				flag = R.drawable.countries_romania;
				break;
			case 119:
				flag = R.drawable.countries_serbia;
				break;
			case 120:
				flag = R.drawable.countries_russian_federation;
				break;
			case 121:
				flag = R.drawable.countries_rwanda;
				break;
			case 122:
				flag = R.drawable.countries_saudi_arabia;
				break;
			case 123:
				flag = R.drawable.countries_solomon_islands;
				break;
			case 124:
				flag = R.drawable.countries_seychelles;
				break;
			case 125:
				flag = R.drawable.countries_sudan;
				break;
			case 126:
				flag = R.drawable.countries_sweden;
				break;
			case 127:
				flag = R.drawable.countries_singapore;
				break;
			case 128:
				flag = R.drawable.countries_saint_helena;
				break;
			case 129:
				flag = R.drawable.countries_sierra_leone;
				break;
			case 130:
				flag = R.drawable.countries_somalia;
				break;
			case 131:
				flag = R.drawable.countries_seborga;
				break;
			case 132:
				flag = R.drawable.countries_suriname;
				break;
			case 133:
				flag = R.drawable.countries_sao_tome_and_principe;
				break;
			case 134:
				flag = R.drawable.countries_el_salvador;
				break;
			case 135:
				flag = R.drawable.countries_syria;
				break;
			case 136:
				flag = R.drawable.countries_swaziland;
				break;
			case 137:
				flag = R.drawable.countries_thailand;
				break;
			case 138:
				flag = R.drawable.countries_tajikistan;
				break;
			case 139:
				flag = R.drawable.countries_turkmenistan;
				break;
			case 140:
				flag = R.drawable.countries_tunisia;
				break;
			case 141:
				flag = R.drawable.countries_tonga;
				break;
			case 142:
				flag = R.drawable.countries_turkey;
				break;
			case 143:
				flag = R.drawable.countries_trinidad_and_tobago;
				break;
			case 144:
				flag = R.drawable.countries_tuvalu;
				break;
			case 145:
				flag = R.drawable.countries_taiwan;
				break;
			case 146:
				flag = R.drawable.countries_tanzania;
				break;
			case 147:
				flag = R.drawable.countries_ukraine;
				break;
			case 148:
				flag = R.drawable.countries_uganda;
				break;
			case 149:
				flag = R.drawable.countries_united_states;
				break;
			case 150:
				flag = R.drawable.countries_uruguay;
				break;
			case 151:
				flag = R.drawable.countries_uzbekistan;
				break;
			case 152:
				flag = R.drawable.countries_venezuela;
				break;
			case 153:
				flag = R.drawable.countries_viet_nam;
				break;
			case 154:
				flag = R.drawable.countries_vanuatu;
				break;
			case 155:
				flag = R.drawable.countries_samoa;
				break;
			case 156:
				flag = R.drawable.currencies_central_african_cfa_franc;
				break;
			case 157:
				flag = R.drawable.currencies_eastern_caribbean_central_bank;
				break;
			case 158:
				flag = R.drawable.currencies_imf;
				break;
			case 159:
				flag = R.drawable.currencies_west_african_cfa_franc;
				break;
			case 160:
				flag = R.drawable.currencies_cfp_franc_ieom;
				break;
		}
		return flag;
	}
	
	/**
	 * appSubType is 1 for the first provider and 2 for the second. An id from neither provider
	 * leaves the settings as constructed. Both loops stop at the first match.
	 */
	public static WidgetSettings findWidgetProvider(Activity activity, int appWidgetId) {
  		// Lists the instance ids bound to each provider from the AppWidgetManager and checks
  		// provider 1 first.
  		WidgetSettings widgetSettings = new WidgetSettings();
  		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
  		ComponentName thisWidget1 = new ComponentName(activity.getPackageName(), BudgetControlWidgetProvider1.class.getName());
  		ComponentName thisWidget2 = new ComponentName(activity.getPackageName(), BudgetControlWidgetProvider2.class.getName());
  		int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(thisWidget1);
  		int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget2);
		boolean found = false;
  		for (int i = 0; i < appWidgetIds1.length && !found; i++) {
  			try {
 	        	if (appWidgetIds1[i] == appWidgetId) {
 	        		found = true;
 	        		widgetSettings.className = BudgetControlWidgetProvider1.class.getName();
 	 				widgetSettings.appSubType = 1;
 	        	}
 	        } catch (Exception e) {
				e.toString();
			} 	
  		}
  		for (int i = 0; i < appWidgetIds2.length && !found; i++) {
 	        try {
 	        	if (appWidgetIds2[i] == appWidgetId) {
 	        		found = true;
 	 				widgetSettings.className = BudgetControlWidgetProvider2.class.getName();
 	 				widgetSettings.appSubType = 2;
 	        	}
 	        } catch (Exception e) {
				e.toString();
			} 	
  		}
  		return widgetSettings; 
  	}
	
	/**
	 * Returns the companion package's versionCode. When the package is not installed
	 * getPackageInfo throws and -1 is returned, since it is set before the lookup; -2 comes back
	 * only if getPackageManager itself throws.
	 */
	public static int getHandwalletVersionCode(Context context) {
		int handwalletVersion = -2;
    	try {
    		PackageManager packageManager = context.getPackageManager();
    		handwalletVersion = -1;
    		return packageManager.getPackageInfo("mediavision.handwallet", PackageManager.GET_META_DATA).versionCode;		
		} catch (Exception e) {
			return handwalletVersion;
		}
	}
	
	/**
	 * Reads the system resources, not the app's, so locale changes made by this class do not alter
	 * the result. From API 24 the locale list goes to HtmlLocaleUtils.getFirstLocale; earlier the
	 * single configured locale is returned.
	 */
	public static Locale getDeviceLocale() {
        Configuration systemConfig = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = systemConfig.getLocales();
            return HtmlLocaleUtils.getFirstLocale(locales);
        } else {
            return systemConfig.locale;
        }
    }
	
	/**
	 * Returns a context whose resources use the stored language, for callers to use in place of
	 * the one passed in. The key is split on "-r" first, then on "-", so "pt-rBR" and "en-GB" both
	 * give a language and region, while an empty key gives the device locale. The locale also
	 * becomes the JVM default.
	 */
	public static Context wrapContext(Context context) {
		
		try {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	    	try {
				language = preferences.getString("language", "");
			} catch (Exception ex) {
				ex.toString();
			}
			
			if (language == null) {
                language = "";
            }
            String langCode = "";
            if (language != null && language.length() > 0) {
                langCode = language;
            }
            
            Locale locale;
            if (langCode.length() == 0) {
                locale = getDeviceLocale();
            } else if (langCode.contains("-r")) {
                String[] parts = langCode.split("-r");
                locale = new Locale(parts[0], parts[1]);
            } else if (langCode.contains("-")) {
                String[] parts = langCode.split("-");
                locale = new Locale(parts[0], parts[1]);
            } else {
                locale = new Locale(langCode);
            }
            Locale.setDefault(locale);
            Resources res = context.getResources();
            Configuration cfg = new Configuration(res.getConfiguration());
            // On API 17+ the returned context is a configuration context; the in-place update
            // below runs on every level, so the shared Resources of the passed context switch as
            // well, and earlier levels return the original context.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
	                cfg.setLocale(locale);
	                context = context.createConfigurationContext(cfg);
                } catch (Throwable ename) { }
            }
            try {
            	cfg.locale = locale;
            	res.updateConfiguration(cfg, res.getDisplayMetrics());
            } catch (Throwable ename) { }
		    return context;
		} catch (final Exception ex) {
		    ex.toString();
		}
		return context;
	}
	
	/**
	 * Typed getters over the default preferences: a value stored under another type makes the
	 * getter throw, and the default is returned instead.
	 */
	public static int getIntPref(Context _context, String _key, int _defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        try {
            return preferences.getInt(_key, _defaultValue);
        } catch (Exception ex) {
            ex.toString();
            return _defaultValue;
        }
	}
	
	public static long getLongPref(Context _context, String _key, long _defaultValue) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        try {
            return preferences.getLong(_key, _defaultValue);
        } catch (Exception ex) {
            ex.toString();
            return _defaultValue;
        }
	}
	
	public static String getStringPref(Context _context, String _key, String _defaultValue) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
        try {
            return preferences.getString(_key, _defaultValue);
        } catch (Exception ex) {
            ex.toString();
            return _defaultValue;
        }
	}
	
	/**
	 * Redraws the widgets of both providers from cached data (requestType 2, repeat on) without
	 * asking for new data; the progress row gets visibility 4, View.INVISIBLE. When clearMsg is
	 * true the widget with clearMsgWidgetId is skipped. A failing widget does not stop the rest.
	 */
	public static void updateAllWidgets(Context context, boolean clearMsg, int clearMsgWidgetId) {
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context); 
	        ComponentName thisWidget1 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider1.class.getName());
	        ComponentName thisWidget2 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider2.class.getName());
	        int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(thisWidget1);
	        int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget2);
	        for (int i = 0; i < appWidgetIds1.length; i++) {
		    	try {
	    			if (!clearMsg || appWidgetIds1[i] != clearMsgWidgetId) {
	    				updateWidget(context, appWidgetManager, appWidgetIds1[i], null, 4, "", 0, 2, true);
	    			}
	    		} catch (Exception ex) {
	    		    ex.toString();
	    		}
	        }
	        for (int i = 0; i < appWidgetIds2.length; i++) {
		    	try {
	    			if (!clearMsg || appWidgetIds2[i] != clearMsgWidgetId) {
	    				updateWidget(context, appWidgetManager, appWidgetIds2[i], null, 4, "", 0, 2, true);
	    			}
	    		} catch (Exception ex) {
	    		    ex.toString();
	    		}
	        }
        } catch (Exception ex) { ex.toString(); }
	}
	
	/**
	 * Asks the companion app for data for the widgets of both providers. The time is stored as
	 * lastRefresh, then ids of provider 1 and provider 2 are laid out in parallel arrays with
	 * class name and sub-type at the same index; provider 1 ids [3, 7] and provider 2 id [9] give
	 * ids [3, 7, 9] and sub-types [1, 1, 2]. synchronized keeps two refreshes from interleaving
	 * their use of the shared intent ring.
	 */
	public synchronized static void requestRefresh(Context context, int requestType) {
        WidgetUpdater.putLongPref(context, "lastRefresh", System.currentTimeMillis());
        
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context); 
        ComponentName thisWidget1 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider1.class.getName());
        ComponentName thisWidget2 = new ComponentName(context.getPackageName(), BudgetControlWidgetProvider2.class.getName());
        final int[] appWidgetIds1 = appWidgetManager.getAppWidgetIds(thisWidget1);
        final int[] appWidgetIds2 = appWidgetManager.getAppWidgetIds(thisWidget2);
        // The combined arrays are sized for both lists, so length ends equal to their total.
        int[] appWidgetIds = new int[appWidgetIds1.length+appWidgetIds2.length];
        String[] appClassNames = new String[appWidgetIds.length];
        int[] appSubTypes = new int[appWidgetIds.length];
        int length = 0;
        for (int i=0;i<appWidgetIds1.length;i++) {
            appWidgetIds[length] = appWidgetIds1[i];
            appClassNames[length] = BudgetControlWidgetProvider1.class.getName();
            appSubTypes[length] = 1;
            length++;
        }
        for (int i=0;i<appWidgetIds2.length;i++) {
        	appWidgetIds[length] = appWidgetIds2[i];
        	appClassNames[length] = BudgetControlWidgetProvider2.class.getName();
        	appSubTypes[length] = 2;
            length++;
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("appWidgetIds", appWidgetIds);
        bundle.putStringArray("appClassNames", appClassNames);
        bundle.putIntArray("appSubTypes", appSubTypes);
        sendUpdateIntent(context, bundle);
    }
	
	/**
	 * Single-widget form of requestRefresh: wraps one id, class name and sub-type in one-element
	 * arrays under the same bundle keys.
	 */
	public static void sendUpdateRequest(Context context, int appWidgetId, String className, int appSubType) {
        int [] appWidgetIds = new int[1];
        String[] appClassNames = new String[1];
        int[] appSubTypes = new int[1];
        appWidgetIds[0] = appWidgetId;
        appClassNames[0] = className;
        appSubTypes[0] = appSubType;
        Bundle bundle = new Bundle();
        bundle.putIntArray("appWidgetIds", appWidgetIds);
        bundle.putStringArray("appClassNames", appClassNames);
        bundle.putIntArray("appSubTypes", appSubTypes);
        sendUpdateIntent(context, bundle);
	}
	
	/**
	 * Ring of ten intent slots; intentIndex points at the next one and wraps to 0 after the tenth
	 * send.
	 */
	private static final int MAX_IN_INTENTS = 10;
    public static int intentIndex = 0;
    public static final Intent[] intents = new Intent[MAX_IN_INTENTS];
    
	/**
	 * Builds one request covering the ids in the bundle and delivers it to the companion app.
	 * Versions below 111, including -1 for not installed, use an explicit service start; newer
	 * versions get a broadcast to a named receiver with the update action. A bundle without ids
	 * sends nothing.
	 */
	public static void sendUpdateIntent(Context context, Bundle bundle) {
		int handwalletVersion = getHandwalletVersionCode(context);
        int connectorVersion = 2;
        if (handwalletVersion < 111) {
            connectorVersion = 1;
        }
        int[] appWidgetIds = null;
        String[] appClassNames = null;
        int[] appSubTypes = null;
        try {
            appWidgetIds = bundle.getIntArray( "appWidgetIds");
        } catch (Exception ex) {
            ex.toString();
        }
        try {
            appClassNames = bundle.getStringArray("appClassNames");
        } catch (Exception ex) {
            ex.toString();
        }
        try {
            appSubTypes = bundle.getIntArray("appSubTypes");
        } catch (Exception ex) {
            ex.toString();
        }
        if (appWidgetIds == null || appWidgetIds.length <= 0) {
            return;
        }
        
        // The slot is given a fresh Intent on each send, so earlier sends keep their own objects;
        // only the index wraps.
        if (intentIndex >= MAX_IN_INTENTS) {
            intentIndex = 0;
        }
        intents[intentIndex] = new Intent();
        final Intent intent = intents[intentIndex++];
        // Connector 1 targets the service class by name; connector 2 sets the update action and,
        // when building the ComponentName succeeds, an explicit receiver.
        if (connectorVersion == 1) {
            intent.setClassName("mediavision.handwallet", "mediavision.handwallet.RemoteService");
        } else {
            intent.setAction("mediavision.handwallet.intent.API_UPDATE_WIDGETS");
            try {
                intent.setComponent(new ComponentName("mediavision.handwallet", "mediavision.handwallet.HandWalletReceiverAPI"));
            } catch (Throwable ename) {
            	ename.toString();
            }
        }
        intent.putExtra("appWidgetIds", appWidgetIds);
        intent.putExtra("buildNumber", 351);
        intent.putExtra("requestType", 2);
        // Each widget gets its own bundle under "parameters"+id, so one intent carries several
        // widgets apart. forceUpdate defaults to true until a delivery with a matching changeNum
        // clears it in updateWidget.
        for (int i = 0; i < appWidgetIds.length; i++) {
        	Bundle currentBundle = new Bundle();
        	int timePolicy = getIntPref(context, "timePolicy"+appWidgetIds[i], 1);
            long startDate = getLongPref(context, "startDate"+appWidgetIds[i], 0);
            int selectedDayInMonth = getIntPref(context, "selectedDayInMonth"+appWidgetIds[i], 1);
            long endDate = getLongPref(context, "endDate"+appWidgetIds[i], 0);
            long lastUpdate = getLongPref(context, "lastUpdate"+appWidgetIds[i], 0);
            String forceUpdatePref = "forceUpdate"+appWidgetIds[i];
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean forceUpdate = true;
            try {
                forceUpdate = sharedPreferences.getBoolean(forceUpdatePref, true);
            } catch (Exception ex2) {
                ex2.toString();
                forceUpdate = true;
            }
            int changeNum = getIntPref(context, "changeNum"+appWidgetIds[i], -1);
            long currency = getLongPref(context, "currency"+appWidgetIds[i], 0);
            
            // timePolicy outside 1 to 11 is reset to 1 before sending.
            if (timePolicy < 1 || timePolicy > 11) {
            	timePolicy = 1;
            }
            currentBundle.putInt("timePolicy", timePolicy);
            currentBundle.putLong("startDate", startDate);
            currentBundle.putLong("endDate", endDate);
            currentBundle.putInt("selectedDayInMonth", selectedDayInMonth);
            currentBundle.putLong("lastUpdate", lastUpdate);
            currentBundle.putBoolean("forceUpdate", forceUpdate);
            currentBundle.putInt("changeNum", changeNum);
            currentBundle.putLong("currencyID", currency);
            // Class name and sub-type are added only when their arrays cover index i, so a shorter
            // array just omits them for later widgets.
            if (appClassNames != null && i < appClassNames.length) {
                currentBundle.putString("appClassName", appClassNames[i]);
            }
            if (appSubTypes != null && i < appSubTypes.length) {
                currentBundle.putInt("appSubType", appSubTypes[i]);
            }
            
            // Per-slot values are read per widget from "category"+id+"_"+slot, for example
            // "category42_0", with -1 when absent; these keys differ from the "data..." keys the
            // reply is cached under.
            long categories[] = new long[categoryCount]; 
            for (int j = 0; j < categoryCount; j++) {
            	categories[j] = getLongPref(context, "category"+appWidgetIds[i]+"_"+j, -1);
            }
            currentBundle.putLongArray("categories", categories);
            
            // The request time is stored per widget under "lastRequest"+id once its bundle is
            // attached.
            intent.putExtra("parameters"+appWidgetIds[i], currentBundle);
            putLongPref(context, "lastRequest"+appWidgetIds[i], System.currentTimeMillis());
        }
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach the companion package even if it is
        // in the stopped state.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
        }
        catch (Throwable ename2) {}
        // On API 26+ the service is started through WidgetCompat.startForegroundServiceCompat,
        // since plain background service starts are restricted there; earlier versions use
        // startService.
        if (connectorVersion == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WidgetCompat.startForegroundServiceCompat(context, intent);
            } else {
                context.startService(intent);
            }
        } else {
            context.sendBroadcast(intent);
        }
	}
	
	/**
	 * Parses a short, returning defShort for null, non-numeric or out-of-range text; "40000"
	 * exceeds the short range and yields the default.
	 */
	public static short parseShortOrDefault(String value, short defShort) {
		try {
			return Short.valueOf(value);
		} catch (Exception ex) {
			return defShort;
		}
	}
	
	/**
	 * commit writes synchronously, so a read right after sees it; failures are ignored.
	 */
	public static void putBooleanPref(Context _context, String _key, boolean _value) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(_context).edit();
        try {
        	edit.putBoolean(_key, _value);
        	edit.commit();
        } catch (Exception ex2) {}
	}
	
	/**
	 * Same one-key editor and synchronous commit as putBooleanPref, with errors ignored.
	 */
	public static void putIntPref(Context _context, String _key, int _value) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(_context).edit();
        try {
            edit.putInt(_key, _value);
            edit.commit();
        } catch (Exception ex2) {
        }
	}
	
	public static void putLongPref(Context _context, String _key, long _value) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(_context).edit();
        try {
            edit.putLong(_key, _value);
            edit.commit();
        } catch (Exception ex2) {
        }
	}
	
	public static void putStringPref(Context _context, String _key, String _value) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(_context).edit();
        try {
            edit.putString(_key, _value);
            edit.commit();
        } catch (Exception ex2) {
        }
	}
	
	/**
	 * Draws one row: the name with optional budget and gap figures, the actions figure, an
	 * account-type icon, a 120x6 bar bitmap and an optional message line. An empty or null name
	 * clears the row instead. Amounts arrive already chosen for the display currency;
	 * currency_exchange_rate matters only by sign, and the bar colours come from the static fields
	 * set by updateWidget.
	 */
	public static void drawCategoryRow(int secLinearLayoutId, String txtMsg, int textSecId, short categoryMessageSpin, 
		int progressBarId, short accountType, short creditCardType, long syncFI, int status,
		Context context, RemoteViews rv, boolean showActions, boolean showBudget, boolean showGap, long calculateAVG, long daysSpan,
		int categoryTextViewId, int categoryAmountTextViewId,
		int financeIconId, int categoryIconId,
		String categoryName, double categoryAmount, double categoryBudget,
		float fontSize, int fontColor, boolean invertNumbers, boolean splitLines, double maxAmount, double currency_exchange_rate){
		
		if (txtMsg==null) {txtMsg="";}
		
		// Averages divide the period total by daysSpan and scale to the chosen period, evaluated
		// left to right; month uses 365.25/12, about 30.44 days. With calculateAVG 2, 600 over 30
		// days gives 600 / 30 * 7 = 140. Budgets scale the same way so the bar ratios are
		// unchanged.
		if (calculateAVG == 1) {
			categoryAmount = categoryAmount / daysSpan; //average in day
			categoryBudget = categoryBudget / daysSpan;
		} else if (calculateAVG == 2) {
			categoryAmount = categoryAmount / daysSpan * 7; //average in week
			categoryBudget = categoryBudget / daysSpan * 7;
		} else if (calculateAVG == 3) {
			categoryAmount = categoryAmount / daysSpan * 365.25/12; //average in month
			categoryBudget = categoryBudget / daysSpan * 365.25/12;
		} else if (calculateAVG == 4) {
			categoryAmount = categoryAmount / daysSpan * 365.25/4; //average in quarter
			categoryBudget = categoryBudget / daysSpan * 365.25/4;
		} else if (calculateAVG == 5) {
			categoryAmount = categoryAmount / daysSpan * 365.25; //average in year
			categoryBudget = categoryBudget /daysSpan * 365.25;
		}
		
		boolean scaleToMax = false;
		boolean drawSecondBar = true;
		boolean drawBudgetLine = false;
		
		float categoryProgress = 0;
		float categoryProgress2 = 0;
		int categoryProgress1Color = 0;
		int categoryProgress2Color = 0;
		// maxAmount above 0 scales bars against the largest row; otherwise each bar is relative to
		// its own budget or amount.
		if (maxAmount > 0) {
			scaleToMax = true; //scale bars relative to maxAmount
		}
		// Bars are drawn only when amount and budget share a sign, with 0 counting as either;
		// opposite signs leave both widths and colours 0, so the row gets an empty bar.
		if (categoryAmount>=0 && categoryBudget >=0 || categoryAmount<=0 && categoryBudget <=0) { //same signs
			// Budget exceeds amount: the first bar shows the amount and, when scaled, a thin line
			// continues to the budget mark. With amount 30, budget 120 and maxAmount 200 the
			// percents are 15 and 60, giving a bar to 18 px and a line to 72 px. Unscaled, the bar
			// is 25 percent of the budget and nothing else is drawn.
			if (Math.abs(categoryBudget) > Math.abs(categoryAmount)) { //draw budget
				if (Math.abs(categoryBudget) > 0) {
					drawSecondBar = false;
					if (scaleToMax) {
						categoryProgress = (float) ((Math.abs(categoryAmount)) * 100 /maxAmount);
						categoryProgress2 = (float) ((Math.abs(categoryBudget)) * 100 /maxAmount);
						drawBudgetLine = true;
					} else {
						categoryProgress = (float) ((Math.abs(categoryAmount)) * 100 /Math.abs(categoryBudget));
						categoryProgress2 = 100 - categoryProgress;
					}
					
					// The colour follows the budget's sign; a zero budget cannot reach here
					// because the enclosing check needs it non-zero.
					if (categoryBudget > 0) {
						categoryProgress1Color = plusColor; 
					} else {
						categoryProgress1Color = minusColor; 
					}
				}
			} else { //draw amount
				// Amount reaches or exceeds budget: the first segment covers the budget and the
				// second, in the exception colour, runs on to the amount. Scaled with budget 100,
				// amount 150 and maxAmount 150, widths are 79 and 120 px; a budget of 0 makes the
				// whole bar the exception colour.
				if (Math.abs(categoryAmount) > 0) {
					if (scaleToMax) {
						categoryProgress = (float) ((Math.abs(categoryBudget)) * 100 /maxAmount);
						categoryProgress2 = (float) ((Math.abs(categoryAmount)) * 100 /maxAmount);
					} else {
						categoryProgress = (float) ((Math.abs(categoryBudget)) * 100 /Math.abs(categoryAmount));
						categoryProgress2 = 100 - categoryProgress;
					}
					
					if (categoryAmount > 0) {
						categoryProgress1Color = plusColor; 
						categoryProgress2Color = plusExceptionColor;
					} else {
						categoryProgress1Color = minusColor; 
						categoryProgress2Color = minusExceptionColor;
					}
				}
			}
		} 
		
		if (categoryName!=null && categoryName.length() > 0) {
		
			if (fontSize > 0) {
				try {
					rv.setFloat(categoryTextViewId, "setTextSize", fontSize); 
	            } catch (Exception ex) {
	                ex.toString();
	            }
			}
	        try {
	            rv.setInt(categoryTextViewId, "setTextColor", fontColor);
	        } catch (Exception ex) {
	            ex.toString();
	        }
	        
	        // Budget and gap are appended to the name text, while only the actions figure goes to
	        // the separate amount view; splitLines puts a line break after the name. With all
	        // three shown, amount 150.8 and budget 100, the name reads "Food,100,50" and the
	        // amount "150", since casts to int truncate.
	        String txtCategoryName1 = categoryName;
            if (splitLines) {
                txtCategoryName1 = categoryName.concat("\n");
            }
	        
	        String txtCategoryAmount = "";
	        // Status 99 or a negative rate hides the figures; the message line then shows the
	        // exchange-rates-missing text unless the slot already has its own message.
	        if (status==99 || currency_exchange_rate<0) { //status 99 or missing exchange rate
            	if (txtMsg.length()<=0) {
            		txtMsg = (String)context.getText(R.string.exchange_rates_missing);
            	}
            } else {
            	// invertNumbers appends U+200E, the left-to-right mark, after the name, which sets
            	// the direction for the figures that follow it.
            	if (invertNumbers) {
					txtCategoryName1 = txtCategoryName1.concat("\u200E");
				}
            	
	            if (showActions) {
	            	txtCategoryAmount = ""+(int)categoryAmount;
	            }
	            if (showBudget) {
	            	if (showActions) {
	            		txtCategoryName1 = txtCategoryName1.concat(",");
	            	}
	            	txtCategoryName1+=""+(int)categoryBudget;
	            }
	            if (showGap) {
	            	if (showActions || showBudget) {
	            		txtCategoryName1 = txtCategoryName1.concat(",");
	            	}
	            	txtCategoryName1+=""+(int)(categoryAmount-categoryBudget);
	            }
            }
	        rv.setTextViewText(categoryTextViewId, txtCategoryName1);
	        rv.setTextViewText(categoryAmountTextViewId, txtCategoryAmount);
	        
	        
	        int accountTypeSmallIcon = 0;
			// Icon by account type: 1 is cash, 6 an e-wallet brand by creditCardType, 2 a bank by
			// syncFI, and 3 to 5 a card brand. Codes with no match fall back to a generic icon for
			// that type; other account types keep 0.
			if (accountType == 1) {//cash
				accountTypeSmallIcon = R.drawable.accounts_cash;
			} else if (accountType == 6) {//ewallet
				try {
	    			switch (creditCardType) {
		    			case 1:
		    				accountTypeSmallIcon = R.drawable.ewallet_paypal;
		    				break;
		    			case 2:
		    				accountTypeSmallIcon = R.drawable.ewallet_skrill;
		    				break;
		    			case 3:
		    				accountTypeSmallIcon = R.drawable.ewallet_neteller;
		    				break;
		    			case 4:
		    				accountTypeSmallIcon = R.drawable.ewallet_webmoney;
		    				break;
		    			case 5:
		    				accountTypeSmallIcon = R.drawable.ewallet_click2pay;
		    				break;
		    			case 6:
		    				accountTypeSmallIcon = R.drawable.ewallet_netpay;
		    				break;
	    			}	
	            } catch(Exception ex) { ex.toString();}
	            if (accountTypeSmallIcon <= 0) {
	            	accountTypeSmallIcon = R.drawable.ewallet;
	    		}
			} else if (accountType == 2) { //bank
    			try {
	    			switch ((int)syncFI) {
		    			case 1:
		    				accountTypeSmallIcon = R.drawable.fi_leumicard;
		    				break;
		    			case 2:
		    				accountTypeSmallIcon = R.drawable.fi_cal;
		    				break;
		    			case 3:
		    				accountTypeSmallIcon = R.drawable.fi_isracard;
		    				break;
		    			case 4:
		    			case 30:
		    				accountTypeSmallIcon = R.drawable.fi_bank_hapoalim;
		    				break;
		    			case 5:
		    				accountTypeSmallIcon = R.drawable.fi_bank_leumi;
		    				break;
		    			case 6:
		    				accountTypeSmallIcon = R.drawable.fi_bank_discount;
		    				break;
		    			case 7:
		    				accountTypeSmallIcon = R.drawable.fi_bank_mizrahi;
		    				break;
		    			case 8:
		    				accountTypeSmallIcon = R.drawable.fi_bank_yahav;
		    				break;
		    			case 10:
		    			case 9:
		    			case 11:
		    			case 13:
		    				accountTypeSmallIcon = R.drawable.fi_bank_fibi;
		    				break;
		    			case 12:
		    				accountTypeSmallIcon = R.drawable.fi_bank_ubank;
		    				break;
		    			case 14:
		    				accountTypeSmallIcon = R.drawable.fi_americanexpress;
		    				break;
		    			case 15:
		    				accountTypeSmallIcon = R.drawable.fi_bank_igud;
		    				break;
		    			case 16:
		    				accountTypeSmallIcon = R.drawable.fi_bank_aibank;
		    				break;
		    			case 17:
		    				accountTypeSmallIcon = R.drawable.fi_bank_jerusalem;
		    				break;
		    			case 18:
		    				accountTypeSmallIcon = R.drawable.fi_bank_hadoar;
		    				break;
		    			case 19:
		    				accountTypeSmallIcon = R.drawable.cc_leumicard_giftcard;
		    				break;
		    			case 20:
		    				accountTypeSmallIcon = R.drawable.cc_wishucard;
		    				break;
		    			case 21:
		    				accountTypeSmallIcon = R.drawable.cc_visa_nitan;
		    				break;
		    			case 22:
		    				accountTypeSmallIcon = R.drawable.cc_isracard;
		    				break;
		    			case 23:
		    				accountTypeSmallIcon = R.drawable.cc_isracard_giftcard;
		    				break;
		    			case 24:
		    				accountTypeSmallIcon = R.drawable.cc_payoneer;
		    				break;
		    			case 25:
		    				accountTypeSmallIcon = R.drawable.fi_mercantile;
		    				break;
		    			case 29:
		    				accountTypeSmallIcon = R.drawable.ewallet_paypal;
		    				break;
		    			case 31:
		    				accountTypeSmallIcon = R.drawable.fi_pepper;
		    				break;
		    			case 32:
		    				accountTypeSmallIcon = R.drawable.fi_paybox;
		    				break;
		    			case 33:
		    				accountTypeSmallIcon = R.drawable.fi_nofshonit;
		    				break;
		    			case 34:
		    				accountTypeSmallIcon = R.drawable.plus_card;
		    				break;
		    			case 35:
		    				accountTypeSmallIcon = R.drawable.cc_rami_levi;
		    				break;
		    			case 36:
		    				accountTypeSmallIcon = R.drawable.cc_tav_plus;
		    				break;
		    			case 37:
		    				accountTypeSmallIcon = R.drawable.cc_htz;
		    				break;
	    			}	
	            } catch(Exception ex) { ex.toString();}
	            if (accountTypeSmallIcon <= 0) {
	            	accountTypeSmallIcon = R.drawable.accounts_bank;
	    		}
			} else if (accountType == 3 || accountType == 4 || accountType == 5) { //credit card,rechargeable prepaid,giftcard
				try {
	    			switch (creditCardType) {
		    			case 1:
		    				accountTypeSmallIcon = R.drawable.accounts_cc_visa;
		    				break;
		    			case 2:
		    				accountTypeSmallIcon = R.drawable.accounts_cc_mastercard;
		    				break;
		    			case 3:
		    				accountTypeSmallIcon = R.drawable.accounts_cc_american_express;
		    				break;
		    			case 4:
		    				accountTypeSmallIcon = R.drawable.accounts_cc_discover;
		    				break;
		    			case 5:
		    				accountTypeSmallIcon = R.drawable.accounts_cc_diners;
		    				break;
		    			case 6:
		    			case 11:
		    				accountTypeSmallIcon = R.drawable.cc_isracard;
		    				break;
		    			case 7:
		    				accountTypeSmallIcon = R.drawable.cc_lifestyle;
		    				break;
		    			case 8:
		    				accountTypeSmallIcon = R.drawable.cc_visa_nitan;
		    				break;
		    			case 9:
		    				accountTypeSmallIcon = R.drawable.cc_leumicard;
		    				break;
		    			case 10:
		    				accountTypeSmallIcon = R.drawable.cc_leumicard_ycard;
		    				break;
		    			case 12:
		    				accountTypeSmallIcon = R.drawable.cc_leumicard_giftcard;
		    				break;
		    			case 13:
		    				accountTypeSmallIcon = R.drawable.cc_isracard_giftcard;
		    				break;
		    			case 14:
		    				accountTypeSmallIcon = R.drawable.cc_leumicard_tavzahav;
		    				break;
		    			case 15:
		    				accountTypeSmallIcon = R.drawable.cc_rav_card;
		    				break;
		    			case 16:
		    				accountTypeSmallIcon = R.drawable.cc_wishucard;
		    				break;
		    			case 17:
		    				accountTypeSmallIcon = R.drawable.cc_power_gift;
		    				break;
		    			case 18:
		    				accountTypeSmallIcon = R.drawable.cc_tav_israel;
		    				break;
		    			case 19:
		    			case 20:
		    				accountTypeSmallIcon = R.drawable.fi_bank_hadoar;
		    				break;
	    			}	
	            } catch(Exception ex) { ex.toString();}
	            if (accountTypeSmallIcon <= 0) {
	            	if (accountType == 4) { //rechargeable prepaid
	            		accountTypeSmallIcon = R.drawable.prepaid;
	            	} else if (accountType == 5) { //giftcard
	            		accountTypeSmallIcon = R.drawable.giftcard;
	            	} else {
	            		accountTypeSmallIcon = R.drawable.creditcard;
	            	}
	    		}
			}
	        
	        // The icon view is made visible even when no type matched and the id is 0.
	        try {
				rv.setImageViewResource(financeIconId, accountTypeSmallIcon);
				rv.setViewVisibility(financeIconId, View.VISIBLE);
			} catch (Exception ex) {
			}
			
	        // Fill colours for the two segments; a colour of 0 is transparent, so rows with no bar
	        // colour draw nothing visible.
	        Paint paint1 = new Paint();
	        paint1.setAntiAlias(true);
	        paint1.setStyle(Paint.Style.FILL);
	        paint1.setColor(categoryProgress1Color);
	        Paint paint2 = new Paint();
	        paint2.setAntiAlias(true);
	        paint2.setStyle(Paint.Style.FILL);
	        paint2.setColor(categoryProgress2Color);
	        							
	        // Widths in pixels of the 120-px bitmap; each percent is cast to int before scaling,
	        // so 66.67 percent gives 66 * 120 / 100 = 79.
	        int w1 = (int)categoryProgress * 120 / 100;
	        int w2 = (int)categoryProgress2 * 120 / 100;
	        Bitmap progressIndicator = null;
	        try {
				progressIndicator = Bitmap.createBitmap(120, 6, Bitmap.Config.ARGB_8888);
			} catch (Exception ex) {
		    	ex.toString();
		    }
			Canvas canvas = new Canvas(progressIndicator);
			canvas.drawRect(new RectF(0, 0, w1, 6), paint1);
			// The second segment spans w1 to w2 at full height; the budget line spans the same
			// range but only rows 2 to 4, in the main colour.
			if (drawSecondBar) {
				canvas.drawRect(new RectF(w1, 0, w2, 6), paint2);
			} else if(drawBudgetLine) {
				paint2.setColor(categoryProgress1Color);
				canvas.drawRect(new RectF(w1, 2, w2, 4), paint2);
			}
			
			// The bitmap goes into the row's icon view, replacing the previous bar.
			rv.setImageViewBitmap(categoryIconId, progressIndicator);
			rv.setViewVisibility(categoryIconId, View.VISIBLE);
			
			// A non-empty message shows the secondary line at size 9; an empty one clears it and
			// removes its layout with GONE.
			if (txtMsg != null) {
				if (txtMsg.length() > 0) {
					rv.setFloat(textSecId, "setTextSize", 9); 
					rv.setTextViewText(textSecId, txtMsg);
					rv.setViewVisibility(secLinearLayoutId, View.VISIBLE);
				} else {
					rv.setTextViewText(textSecId, "");
					rv.setViewVisibility(secLinearLayoutId, View.GONE);
				}
			}
			// Spinner flag 1, taken from the cached categorySpin value, shows the row's progress
			// indicator; other values hide it.
			if (categoryMessageSpin==1) {
	    		rv.setViewVisibility(progressBarId, View.VISIBLE);
	    	} else {
	    		rv.setViewVisibility(progressBarId, View.GONE);
	    	}
		} else { 
			rv.setTextViewText(categoryTextViewId, "");
	        try {
	            rv.setViewVisibility(categoryIconId, View.INVISIBLE);
	        } catch (Exception ex) {
	            ex.toString();
	        }
	        try {
	            rv.setViewVisibility(financeIconId, View.INVISIBLE);
	        } catch (Exception ex) {
	            ex.toString();
	        }
			rv.setViewVisibility(progressBarId, View.GONE);
			rv.setTextViewText(categoryAmountTextViewId, "");
			rv.setTextViewText(textSecId, "");
		}
	}
}
