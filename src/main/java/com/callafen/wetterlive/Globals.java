/*
 * Application subclass that keeps a static handle to itself and offers static helpers: a
 * font-scale cap, a plain HTTP GET opener and an in-app purchase check. getInstance returns null
 * until onCreate has run, and adjustFontScale depends on it. checkAankoop stores its
 * BillingProcessor in the shared static bp and records a found subscription or purchase as the
 * "gekocht" preference.
 */
package com.callafen.wetterlive;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class Globals extends Application {

	public static BillingProcessor bp;
    private static final String LICENSE_KEY="YOUR_LICENSE_KEY";
	private static final String MERCHANT_ID = null;
	static final String PRODUCT_ID = "daswetterlive_pro";
	private static final String SUBSCRIPTION_ID = "com.callafen.wetterlive.abo249";
	
	/**
	 * Set once in onCreate; it holds the single Application object for static callers.
	 */
	private static Globals mInstance;

	public static synchronized Globals getInstance() {
		return mInstance;
	}

	@Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // from the start.
        MultiDex.install(this);
    }
	
	@Override
   public void onCreate() {
            //don't forget to call super!
        super.onCreate();
        mInstance = this;

   }

	/**
	 * Caps the system font scale at 1 so larger user font settings do not enlarge text, and
	 * recomputes scaledDensity to match. Example: fontScale 1.3 with density 2.0 becomes fontScale
	 * 1.0 and scaledDensity 2.0, so sp sizes render like dp. Scales of 1 or less are left
	 * unchanged.
	 */
	public static void adjustFontScale(Configuration configuration) {
		if (configuration.fontScale > 1) {
			configuration.fontScale = 1f;
			DisplayMetrics metrics = getInstance().getResources().getDisplayMetrics();
			WindowManager wm = (WindowManager) getInstance().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(metrics);
			metrics.scaledDensity = configuration.fontScale * metrics.density;
			getInstance().getResources().updateConfiguration(configuration, metrics);
		}
	}
	 
	/**
	 * Opens a GET with 5 second connect and read timeouts and returns the body stream only for a
	 * 200 response. Any other code disconnects and returns null. Every exception, such as a
	 * malformed URL or a timeout, is swallowed and also yields null, so callers must check for
	 * null and close any stream they get.
	 */
	public static InputStream OpenHttpConnection(String strURL) throws IOException{
		    InputStream inputStream = null;
		    URL url = null;
			try {
				url = new URL(strURL);
				URLConnection conn = url.openConnection();
			
				HttpURLConnection httpConn = (HttpURLConnection)conn;
				httpConn.setRequestMethod("GET");				
				httpConn.setConnectTimeout(5000);
				httpConn.setReadTimeout(5000);
			    httpConn.connect();
			
			    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK){				
			        inputStream = httpConn.getInputStream();
			    } else {
			        httpConn.disconnect();
			    }		    
				
			} catch (Exception e) {
			}	    
		         
		    
		    return inputStream;		
	}
	
	/**
	 * Each call replaces the static bp with a new processor for ctx. The callbacks below only ever
	 * set "gekocht" to true through the shared editor and never clear it.
	 */
	public static void checkAankoop(final Context ctx){

		// Test on purchases		
		final SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		final SharedPreferences.Editor editor = app_preferences.edit();
       
       bp = new BillingProcessor(ctx, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
               @Override

               public void onProductPurchased(String productId, TransactionDetails details) {             	
            	   //-- purchased product 
               }
               @Override
               public void onBillingError(int errorCode, Throwable error) {
            	   // Abo is nog actief ==7
            	   if (errorCode==7)
            	   {
            		   editor.putBoolean("gekocht",true);		
            		   editor.apply();	 
            	   } 
               }
               @Override
               public void onBillingInitialized() {
                       // Once billing is ready, an active subscription and the one-time product
                       // are checked separately. Either one found sets the flag and shows its own
                       // message, so an owner of both sees two messages.
                       TransactionDetails transactionDetailsAbonnement = bp.getSubscriptionTransactionDetails(SUBSCRIPTION_ID);
                       
                       if(transactionDetailsAbonnement != null)
                       {          		   
                    	   editor.putBoolean("gekocht",true);     
                    	   editor.apply();   
                    	   Toast.makeText(ctx, R.string.t15, Toast.LENGTH_LONG).show(); 
                       }
                       
                       
                       TransactionDetails transactionDetailsKoop = bp.getPurchaseTransactionDetails(PRODUCT_ID);
                       
                       if(transactionDetailsKoop != null)
                       {          		   
                    	   editor.putBoolean("gekocht",true);     
                    	   editor.apply(); 
                    	   Toast.makeText(ctx, R.string.t16, Toast.LENGTH_LONG).show();   
                       }
           		
               }
       
               @Override
               public void onPurchaseHistoryRestored() {
                      	 
               }
       });
       
       
       // end IAP
	}	
}
