/*
 * Activity that checks for HandWallet at version code 11 or later and, if it is there, asks
 * WidgetUpdater for a refresh and closes. Otherwise it updates all widgets and opens HandWallet's
 * market page for result. When that page returns, the version is checked again and the activity
 * finishes in either case.
 */
package free.accounting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import unnamed.WidgetUpdater;

public class InstallHandWallet extends Activity {

	@Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // onActivityResult repeats this same test, so a code of 11 or more skips the store page
        // both here and after returning from it.
        int handWalletVersionCode = WidgetUpdater.getHandwalletVersionCode(this);
        
        // A sufficiently recent HandWallet is already installed
        if ( handWalletVersionCode != -1 && (handWalletVersionCode >= 11) ) {
        	WidgetUpdater.requestRefresh(this, 3);
        	finish();
        	return;
        } 
        
        try {
        	// The widgets are updated before the store page is launched, while HandWallet is still
        	// missing or too old.
        	WidgetUpdater.updateAllWidgets(this, false, -1);
        	
            final Uri uri = Uri.parse("market://details?id=mediavision.handwallet");           
        	// Request code 1 is the only case onActivityResult handles.
        	startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), 1);
        } catch (final Exception e) {
        	// If no app handles the market link or any step throws, the activity closes without
        	// showing anything.
        	finish();
        }
    }    
    
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        
    	switch (requestCode) {
    		case (1): {
    			// The result code is ignored; the version is read again because the store may have
    			// installed or updated HandWallet meanwhile.
    			int handWalletVersionCode = WidgetUpdater.getHandwalletVersionCode(this);
    	          
    	          if ( handWalletVersionCode != -1 && (handWalletVersionCode >= 11) ) {
    	          	WidgetUpdater.requestRefresh(this, 3);
    	          	finish();
    	          	return;
    	        }
    			
    			WidgetUpdater.updateAllWidgets(this, false, -1);
            	finish();
            	return;
    		}
        }
    }      
}
