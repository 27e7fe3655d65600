/*
 * Stores the application context in a public static field during Application.onCreate; the field
 * is null until then.
 */
package free.accounting;

import android.app.Application;
import android.content.Context;

public class MyApp extends Application
{
    // Application context cached for global access
	public static Context appContext;
	
    @Override
    public final void onCreate()
    {
        super.onCreate();
        appContext = this.getApplicationContext();
    }
}
