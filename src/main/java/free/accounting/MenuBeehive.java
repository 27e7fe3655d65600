/*
 * Popup menu for one home-screen widget, whose id is parsed from the launching intent's data
 * string. Most buttons open another screen and close the menu. Three buttons start HandWallet
 * pickers for a result: request 1 picks a currency, 2 a date range and time policy, and 3
 * categories. onActivityResult stores the returned values in preferences whose keys end with the
 * widget id, then refreshWidget marks that widget for a forced update and sends it an update
 * request. Exceptions are caught and dropped throughout, so a failed step either leaves the menu
 * open or closes it without notice.
 */
package free.accounting;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import unnamed.WidgetUpdater;
import unnamed.WidgetSettings;

public class MenuBeehive extends Activity {
    /**
     * Created once in onCreate with empty text; each handler sets the message before calling show.
     */
    public Toast toast;
    /**
     * Stays -1 when the data string carries no id marker; result cases 1 and 2 refuse to save and
     * show a toast while it is negative.
     */
    public int appWidgetId = -1;
    /**
     * Resized in onCreate from the display size.
     */
    public LinearLayout dataSelectionLayout;
    /**
     * The three gap views are only looked up on large displays, where each gets a height of 50.
     */
    public View mainGap0;
    public View mainGap1;
	public View mainGap2;
    
    @Override
    public final void attachBaseContext(final Context base) {
    	super.attachBaseContext(WidgetUpdater.wrapContext(base));
    }    
    
    /**
     * Starts HandWallet's main activity by explicit package and class in a new task; a missing app
     * is ignored and the menu closes either way.
     */
    public void handwalletAppPressed(final View view) {
        final Intent intent = new Intent();
        intent.setClassName("mediavision.handwallet", "mediavision.handwallet.HandWalletActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            this.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
        	e.toString();
        } catch (final Exception e) {
        	e.toString();
        }
        this.finish();
    }
    
    /**
     * Opens the display settings screen and closes the menu whether or not the launch worked.
     */
    public void displayPressed(final View view) {
        final Intent i = new Intent(this, PreferencesDisplay.class);
        
        try {
            this.startActivity(i);
        } catch (final ActivityNotFoundException e) {
        	e.toString();
        } catch (final Exception e) {
        	e.toString();
        }
        this.finish();
    }
    
    /**
     * The widget id goes along under the extra "appWidgetID", so the options screen works on this
     * widget's settings.
     */
    public void optionsPressed(final View view) {
        final Intent intent = new Intent(this, PreferencesGeneral.class);
            
        try {
        	intent.putExtra("appWidgetID", this.appWidgetId);
            this.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
        	e.toString();
        } catch (final Exception e) {
        	e.toString();
        }
        this.finish();
    }        
    
    /**
     * Implicit HandWallet action; if no app handles it, the ActivityNotFoundException is caught
     * and the menu still closes.
     */
    public void newActionPressed(final View view) {
        Intent intent = null;
        
        try {
            intent = new Intent("mediavision.handwallet.intent.NEW_ACTION");
        } catch (final Exception e) {
        	e.toString();
        }        
        
        try {
            this.startActivity(intent);
        } catch (final ActivityNotFoundException e) {
        	e.toString();
        } catch (final Exception e) {
        	e.toString();
        }
        this.finish();
    }
    
    /**
     * Collects the widget's saved category ids and sends them to HandWallet's account picker,
     * whose reply arrives as request 3. The menu is not closed, so it can receive that result.
     */
    public void categoriesPressed(final View view) {
        Intent intent = null;
        
        final long[] categories = new long[WidgetUpdater.categoryCount];

        for (int a = 0; a < WidgetUpdater.categoryCount; a++) {
        	// Keys are "category" + widget id + "_" + index, e.g. "category7_2" for widget 7, slot
        	// 2; an unset slot is sent as -1.
        	categories[a] = WidgetUpdater.getLongPref(this, "category" + this.appWidgetId + "_" + a, -1);

        }
        
        try {
            intent = new Intent("mediavision.handwallet.intent.PREF_ACCOUNTS");
            
            intent.putExtra("categories", categories);
            
            this.startActivityForResult(intent, 3);            
        } catch (final ActivityNotFoundException e) {
        	e.toString();
        } catch (final Exception e) {
        	e.toString();
        }
    }
    
    /**
     * Handles replies from the three pickers. Nothing happens unless the result is RESULT_OK, so a
     * cancelled picker leaves the menu open.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
            case (1): {
                if (resultCode == Activity.RESULT_OK) {              
                    // update widget
                    if (this.appWidgetId >= 0) {
                    	// Falls back to id 1 when the picker returns no "selectedID".
                    	final long selectedCurrencyID = data.getLongExtra("selectedID", 1);
                    	
                    	// Stored under "currency" + widget id, e.g. "currency7".
                    	WidgetUpdater.putLongPref(this, "currency" + this.appWidgetId, selectedCurrencyID);

                    	final int refreshResult = this.refreshWidget(); 

                    	// The menu closes only after a successful refresh; on failure it stays
                    	// open and shows the toast.
                    	if (refreshResult >= 0) {
                    		this.finish();
                    	} else {
                    		this.toast.setText(R.string.cannot_refresh_home_screen_please_try_later);
                                this.toast.show();
                    	}
                    	
                    } else {
                        // Without a widget id there is no key to save under, so the currency is
                        // dropped.
                        this.toast.setText(R.string.cannot_save_settings_please_try_later);
                        this.toast.show();
                    }
                }                
            }
            break;
        	case (2): {
        		if (resultCode == Activity.RESULT_OK) {
        			
        			if (this.appWidgetId >= 0) {
        				try {
        					// Read as shorts because datesPressed sends timePolicy and
        					// selectedDayInMonth as shorts.
        					final short timePolicy = data.getShortExtra("timePolicy", (short) 0);
        					final long startTime = data.getLongExtra("startTime", 0);
        					final long endTime = data.getLongExtra("endTime", 0);
        					final short selectedDayInMonth = data.getShortExtra("selectedDayInMonth", (short) 0);
        					
        					// Stored as int preferences; datesPressed reads them back with
        					// getIntPref and casts them to short again.
        					WidgetUpdater.putIntPref(this, "timePolicy" + this.appWidgetId, timePolicy);
        					WidgetUpdater.putLongPref(this, "startDate" + this.appWidgetId, startTime);
        					WidgetUpdater.putLongPref(this, "endDate" + this.appWidgetId, endTime);
        					WidgetUpdater.putIntPref(this, "selectedDayInMonth" + this.appWidgetId, selectedDayInMonth);
        						
        					final int refreshResult = this.refreshWidget(); 

        					if (refreshResult >= 0) {
        						this.finish();
        					} else {
        						this.toast.setText(R.string.cannot_refresh_home_screen_please_try_later);
        						this.toast.show();
        					}        				
        				} catch (final Exception e) {
        					// A failure here drops the result silently and leaves the menu open.
        					e.toString();
        				}
        			} else {
        				this.toast.setText(R.string.cannot_save_settings_please_try_later);
        				this.toast.show();
        			}
        		}
        	} break;
        	case (3): {
        		if (resultCode == Activity.RESULT_OK) {
        			
        			// Defaults to true, so a reply without the flag still has its categories
        			// checked.
        			boolean accountListChanged = true;
        			long[] categories = null;

        			try {
        				accountListChanged = data.getBooleanExtra("accountListChanged", true);
        			} catch (final Exception e) {
        				e.toString();
        			}

        			try { 
        				if (accountListChanged) {	    			

        					try {
        						// A missing array leaves categories null, and then nothing is
        						// saved.
        						categories = data.getLongArrayExtra("categories");
        					} catch (final Exception e) {
        						e.toString();
        					}

        					if (categories != null) {
        						boolean updateNeeded = false;

        						// Loops over the returned array's length, not categoryCount. An
        						// unset slot reads as 0 here, so a returned 0 for an unset slot
        						// writes nothing; only differing slots are written.
        						for (int a = 0; a < categories.length; a++) {					
        							if (WidgetUpdater.getLongPref(this, "category" + this.appWidgetId + "_" + a, 0) != categories[a]) {											
                						WidgetUpdater.putLongPref(this, "category" + this.appWidgetId + "_" + a, categories[a]);

        								updateNeeded = true;
        							}
        						}

        						// The widget is refreshed only when at least one slot changed.
        						// Case 3 never finishes the activity, so the menu stays open
        						// afterwards.
        						if (updateNeeded) {
            						final int refreshResult = this.refreshWidget(); 

            						if (refreshResult < 0) {
            							this.toast.setText(R.string.cannot_refresh_home_screen_please_try_later);
            							this.toast.show();	            					 
            						}		     	    		
        						}
        					}
        				}
        			} catch (final Exception e) {
        				e.toString();
        			}
        		}
        	} break;        	
        }		
    }
    
    /**
     * Returns 0 once the update request has been sent, or -1 if any step throws; the result cases
     * use the sign to decide between closing and showing a toast.
     */
    public final int refreshWidget() {
        int refreshResult = -1;
    	try {
            // Reads the global "changeNum" but writes "changeNum" + widget id. For example, a
            // global value of 4 gives changeNum7 = 5 for widget 7.
            final int changeNum = WidgetUpdater.getIntPref(this, "changeNum", 0);
            WidgetUpdater.putIntPref(this, "changeNum" + this.appWidgetId, changeNum + 1);
            // Sets a per-widget flag alongside the counter before the update request goes out.
            WidgetUpdater.putBooleanPref(this, "forceUpdate" + this.appWidgetId, true);
            
            // The provider's class name and sub type from findWidgetProvider address the update
            // request to that widget.
            final WidgetSettings widgetSettings = WidgetUpdater.findWidgetProvider(this, this.appWidgetId);

   		   	 WidgetUpdater.sendUpdateRequest(this, this.appWidgetId, widgetSettings.className, widgetSettings.appSubType);    
    		
    		refreshResult = 0;
		} catch (final Exception e) {
			e.toString();
		}  
    	return refreshResult;
    }
    
    /**
     * HandWallet below version code 112 only gets a toast. Newer versions open its combo box
     * picker, whose choice comes back as request 1.
     */
    public void currencyPressed(final View view) {
    	// Older HandWallet versions cannot select the currency
    	if (WidgetUpdater.getHandwalletVersionCode(this) < 112) {
			// If the toast was never created, nothing happens at all.
			if (this.toast != null) {
            	this.toast.setText(R.string.this_option_not_available_in_this_version);
        		this.toast.show();
        		
				return;
			}
		} else {
	        Intent intent = null;
	        
	        try {
	            intent = new Intent("mediavision.handwallet.intent.COMBO_BOX");
	            intent.putExtra("each_account_in_its_own_currency", true);            
	            intent.putExtra("comboBoxType", 1005);           
	        } catch (final Exception e) {
	        	e.toString();
	        } 
	    
	        try {
	            // Throwable is caught here, so even an Error from the launch leaves the menu open
	            // without notice.
	            this.startActivityForResult(intent, 1);
	        
	        } catch (final ActivityNotFoundException e) {
	        	e.toString();
	        } catch (final Throwable t) {
	        	t.toString();
	        }
		}
    } 
    
    /**
     * Closes the menu without saving anything.
     */
    public void exitPressed(final View view) {
        this.finish();
    }    
    
    /**
     * Sends the widget's stored time policy, start and end times and day in month to HandWallet's
     * date picker as request 2. The menu stays open for the reply.
     */
    public void datesPressed(final View view) {
        Intent intent = null;
        
        try {
            intent = new Intent("mediavision.handwallet.intent.DATE_SELECT");
            intent.putExtra("source", (short) 5);
            
            long startTime = 0, endTime = 0;
            int selectedDayInMonth = 0, timePolicy = 0;
            
            try {
                // Defaults when unset: policy 1, both times 0, day in month 1.
                timePolicy = WidgetUpdater.getIntPref(this,
                		"timePolicy" + this.appWidgetId, 1);
                
                startTime = WidgetUpdater.getLongPref(this, "startDate" + this.appWidgetId, 0);                
                endTime = WidgetUpdater.getLongPref(this, "endDate" + this.appWidgetId, 0);
                selectedDayInMonth = WidgetUpdater.getIntPref(this, "selectedDayInMonth" + this.appWidgetId, 1);
            } catch (final Exception exc) {
            	exc.toString();
            }
            
            // The cast keeps only the low 16 bits, so an int above 32767 would change value; case
            // 2 reads these fields with getShortExtra.
            intent.putExtra("timePolicy", (short) timePolicy);
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
            intent.putExtra("selectedDayInMonth", (short) selectedDayInMonth);
            
        } catch (final Exception e) {
        	e.toString();
        } 
    
        try {           
            this.startActivityForResult(intent, 2);
        } catch (final ActivityNotFoundException e) {
        	e.toString();
        } catch (final Exception e) {
        	e.toString();
        }
    }     
    
    /**
     * Sends ACTION_APPWIDGET_UPDATE by explicit class name to a provider in another package. It
     * includes every widget id the manager reports for that provider, then closes the menu.
     */
    public void refreshPressed1(final View view) {
        try {
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
            final ComponentName componentName = new ComponentName("mediavision.budgetcontrol",
                "mediavision.budgetcontrol.BudgetControlWidgetProvider");

            final int[] ids = widgetManager.getAppWidgetIds(componentName);

            final Intent updateIntent = new Intent();
            updateIntent.setClassName("mediavision.budgetcontrol",
                "mediavision.budgetcontrol.BudgetControlWidgetProvider");
            updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            sendBroadcast(updateIntent);
        } catch (final Exception e) {
        	e.toString();
        }
        this.finish();
    }    
    
    /**
     * Asks WidgetUpdater for a refresh with the same argument InstallHandWallet uses, then closes.
     */
    public void refreshPressed(final View view) {
    	WidgetUpdater.requestRefresh(this, 3);   
    	this.finish();
    }
    
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // All setup sits in one try, so a missing data string or a bad id stops setup without
        // notice, possibly before the layout is set.
        try {
			super.onCreate(savedInstanceState);
			             
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            
            final Intent startIntent = this.getIntent();
            
            final String dataString = startIntent.getDataString();
            final int idIndicatorIndex = dataString.indexOf("URI_SCHEME://widget/id/");
            
            if (idIndicatorIndex >= 0) {            	               
                // Any non-digit text after the marker makes Integer.valueOf throw
                // NumberFormatException, which ends setup early.
                this.appWidgetId = Integer.valueOf(dataString.substring(idIndicatorIndex + 23));
            }
            
            this.setContentView(R.layout.menu_beehive_layout);   
            
            final Display display = this.getWindowManager().getDefaultDisplay();
            
            this.dataSelectionLayout = this.findViewById(R.id.data_selection_beehive);
            
            // The menu is square, with its side set to the smaller of 90% of the width and 60% of
            // the height. For example, 1080 x 1920 gives min(972, 1152) = 972.
            int menuWidth = (int) (display.getWidth() * 0.9);
            int menuHeight = (int) (display.getHeight() * 0.6);
            
            int menuSize = menuWidth >= menuHeight ? menuHeight : menuWidth;
                
            // The cast needs the layout's parent to use margin layout params; otherwise the
            // ClassCastException ends setup.
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.dataSelectionLayout.getLayoutParams();
            params.width = menuSize;
            this.dataSelectionLayout.setMinimumWidth(display.getWidth());
            
            // On displays at least 600 wide and 970 high, 150 is added to the height. With 1080 x
            // 1920 the height becomes 1122 and the minimum height 1230.
            if (display.getWidth() >= 600 && display.getHeight() >= 970) {
                this.mainGap0 = this.findViewById(R.id.data_selection_main_gap0);
                this.mainGap1 = this.findViewById(R.id.data_selection_main_gap1);
                this.mainGap2 = this.findViewById(R.id.data_selection_main_gap2);               
                
                menuSize += 150;
                params.height = menuSize; 
                this.dataSelectionLayout.setMinimumHeight(display.getWidth() + 150);
                
                final ViewGroup.MarginLayoutParams paramsGap0 = (ViewGroup.MarginLayoutParams) this.mainGap0.getLayoutParams();
                final ViewGroup.MarginLayoutParams paramsGap1 = (ViewGroup.MarginLayoutParams) this.mainGap1.getLayoutParams();
                final ViewGroup.MarginLayoutParams paramsGap2 = (ViewGroup.MarginLayoutParams) this.mainGap2.getLayoutParams();
                paramsGap0.height = 50;
                paramsGap1.height = 50;
                paramsGap2.height = 50;
            } else {
                // On smaller displays the menu stays square, with a minimum height equal to the
                // display width.
                params.height = menuSize;      
                this.dataSelectionLayout.setMinimumHeight(display.getWidth());   
            }
        } catch (final Exception e) {
        	e.toString();
        }
	}     
}
