/*
 * Builds a home-screen widget that shows sun and moon rise and set times, the moon phase and its
 * lit percentage. onUpdate picks a layout from screen size, device model, orientation and a
 * text-colour preference, sets click broadcasts, then shows either an upgrade prompt or live data,
 * depending on the "gekocht" preference. For live data, UpdateLocatie builds a query URL from
 * stored or last known coordinates and calls UpdateJSON. UpdateJSON waits for readJSONFeed to
 * download the text, then writes the parsed fields into the shared static views. Because
 * UpdateJSON writes into views, onUpdate must build views before fetching and push it to the
 * widgets only afterwards.
 */
package com.callafen.wetterlive;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeerWidgetZonMaan extends AppWidgetProvider {
	public static String KOPEN = "Kopen";
	public static String MAIN = "Main";
	public static String VERVERSEN = "Verversen";
	/**
	 * Shared between onUpdate and UpdateJSON: every onUpdate replaces it with a fresh RemoteViews
	 * before UpdateJSON fills in its texts.
	 */
	public static RemoteViews views;
	private ConnectivityManager connMgr;
	private NetworkInfo network_info;
	/**
	 * Only ever assigned true in this class, so after one connected check the later checks on this
	 * instance pass without looking again.
	 */
	private boolean blnNetworkAccess = false;
	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
	    int[] appWidgetIds) {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

				String device = android.os.Build.DEVICE;
				int orientation = context.getResources().getConfiguration().orientation;
				// Masks the size bits out of screenLayout and compares them with the extra-large
				// constant, ignoring the other layout flags.
				boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

				// Extra-large screens always use the landscape layout; the listed tablets only in landscape orientation
				if (xlarge || device.equals("GT-P6800") || device.equals("GT-P6810") || device.equals("SM-T310") || device.equals("SM-T211") || device.equals("ME371MG") || device.equals("lt01wifi") || device.equals("razorg") || device.equals("razor") || device.equals("manta") || device.equals("grouper")) {

					// On the listed devices in portrait, this falls through to the same two
					// layouts that other devices use.
					if (xlarge || orientation == Configuration.ORIENTATION_LANDSCAPE) {

						views = new RemoteViews(context.getPackageName(), R.layout.widgetzonmaan_landscape);
						}
					else
					{
						// The preference chooses the black-text variant; if it has never been set,
						// the default false gives the normal layout.
						boolean zwartetekst = prefs.getBoolean("widgettxtzwart", false);
						if (zwartetekst==false){
							views = new RemoteViews(context.getPackageName(), R.layout.widgetzonmaan);
						}
						else {
							views = new RemoteViews(context.getPackageName(), R.layout.widgetzonmaan_zwarte_tekst);
						}
		    		}
		    	}
		    	else
		    	{
		    		boolean zwartetekst = prefs.getBoolean("widgettxtzwart", false);
		    		if (zwartetekst==false){
		    			views = new RemoteViews(context.getPackageName(), R.layout.widgetzonmaan);
		    		}
		    		else {
		    			views = new RemoteViews(context.getPackageName(), R.layout.widgetzonmaan_zwarte_tekst);
		    		}
		    	}

				// Applied after the layout is chosen, so the transparent background replaces the
				// root background of whichever layout was inflated.
				boolean transpzonmaan = prefs.getBoolean("Zonmaantransparant", false);
					    		if (transpzonmaan){
					    			views.setInt(R.id.widgetzonmaanlayout, "setBackgroundResource", R.drawable.widget_achtergrond_transparent);
					    		}



			final int N = appWidgetIds.length;
			
			for (int i=0; i<N; i++) {
				int appWidgetId = appWidgetIds[i];
			  
				Intent active = new Intent(context, WeerWidgetLive.class);
				active.setAction(KOPEN);

				// The widget id as request code keeps each widget's PendingIntent distinct, and
				// FLAG_CANCEL_CURRENT replaces any earlier one with the same id and action.
				PendingIntent actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, active, PendingIntent.FLAG_CANCEL_CURRENT);
				views.setOnClickPendingIntent(R.id.uitleg, actionPendingIntent);
				
				// The Intent object is reused; the changed action makes this PendingIntent differ
				// from the KOPEN one, so both exist side by side.
				active.setAction(MAIN);
				actionPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, active, PendingIntent.FLAG_CANCEL_CURRENT);
				// Since views is one object, each loop pass overwrites the handlers set by the
				// pass before, so the handlers built for the last id go to every widget at the
				// end.
				views.setOnClickPendingIntent(R.id.image, actionPendingIntent);

			}

		    
		    
		    Boolean gekocht = prefs.getBoolean("gekocht", false);
		   
		    // Free version: a fixed moon image and the upgrade text on the clickable uitleg view,
		    // with the phase and time rows hidden and no network access.
		    if (gekocht == false) {
		    	SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");
		    	Date now = new Date();
		    	views.setTextViewText(R.id.verversen, "akt. " + formatter.format(now)+" h");
		    	views.setImageViewResource(R.id.maan, R.drawable.maan25);
		    	views.setViewVisibility(R.id.maan, View.VISIBLE);
		    	views.setTextViewText(R.id.kop, "Sonne und Mond");
		    	views.setTextViewText(R.id.uitleg, "Upgrade auf Premium für sonnen- und mondaufgang, untergang und mondphasen (klicken Sie hier).");
		    	views.setViewVisibility(R.id.maanfase, View.INVISIBLE);
		    	views.setViewVisibility(R.id.maanfase2, View.INVISIBLE);
		    	views.setViewVisibility(R.id.zonoponder, View.INVISIBLE);
		    	views.setViewVisibility(R.id.maanoponder, View.INVISIBLE);
		    }
		    else {
		    	// Runs on the thread that called onUpdate and may block there up to 4 s while
		    	// UpdateJSON waits for the download.
		    	UpdateLocatie(context);
		    	views.setViewVisibility(R.id.maan, View.GONE);
		    	views.setViewVisibility(R.id.uitleg, View.GONE);

		    }
		    


		    // Sends the one views object to all ids at once, so every widget shows the same data.
		    appWidgetManager.updateAppWidget(appWidgetIds, views);


		  }


	/**
	 * Fetches the JSON text for gpstxt, parses its first array element, and writes place, phase,
	 * lit percentage, rise and set times, a moon image and a timestamp into views; it never calls
	 * updateAppWidget itself.
	 */
	private void UpdateJSON(final Context context, final String gpstxt) {
		        	    
		readJSONFeed myAsyncTaskObj = new readJSONFeed();
		    String result = null;


			try {
				// get() blocks the calling thread until doInBackground returns, at most 4 s. On
				// interruption, failure or timeout, result stays null, parsing throws, and the catch
				// at the end skips every view update, including the timestamp.
				result = myAsyncTaskObj.execute(gpstxt).get(4, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException | TimeoutException e) {
				e.printStackTrace();
			}
		
		  
		
		
		try {
			// The response must be a JSON array; an empty string or readJSONFeed's message text
			// makes this throw and jump to the final catch.
			JSONArray jArr = new JSONArray(result);
			
			Log.i(WeerWidgetZonMaan.class.getName(), "Number of entries " + jArr.length());
			
			
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String maanfase;
			String image = null;

			// Only the first element is read; an empty array makes getJSONObject throw, and the
			// catch then skips all updates.
			for(int i=0; i<1; i++){
				JSONObject jObj= jArr.getJSONObject(i);
				String plaats = jObj.getString("plaats");

				// An empty "plaats" leaves the place text as the layout has it.
				if (plaats.equals("")){

				}
				else{
					boolean eigenlocatie = prefs.getBoolean("ZelfLocatieKiezen", false);
					String eigenlat = prefs.getString("eigenlat", null);
					String eigenloc = prefs.getString("eigenloc", null);
					// The user's own place name is shown only when that option is on and a
					// latitude is stored; otherwise the name from the response is used.
					if (eigenlocatie &&  eigenlat != null)
					{
						views.setTextViewText(R.id.vorhersagetxt, "Ort: " + eigenloc);
					}
					else
					{
						views.setTextViewText(R.id.vorhersagetxt, "Ort: " + plaats);
					}
					
					
				}
				
				maanfase = jObj.getString("phase");
				views.setTextViewText(R.id.maanfase, maanfase);

				String beleuchtet = jObj.getString("pvisible");
				views.setTextViewText(R.id.maanfase2, beleuchtet+"% beleuchtet");

				String maanop = jObj.getString("mup");
				String maanonder = jObj.getString("mu");
				views.setTextViewText(R.id.maanoponder, "Mond: " + maanop + " h - " + maanonder +" h");

				String zonop = jObj.getString("sup");
				String zononder = jObj.getString("sunder");
				views.setTextViewText(R.id.zonoponder, "Sonne: " + zonop + " h - " + zononder +" h");



				// The same "pvisible" value, read again as an int, selects the moon drawable
				// below.
				int gwpctbedekt = jObj.getInt("pvisible");

				// Pick the moon drawable from the illuminated percentage; the named phases use their own image set
				if (maanfase.equals("Erstes Viertel") || maanfase.equals("Zweites Viertel") || maanfase.equals("Zunehm. Halbmond") || maanfase.equals("Vollmond") || maanfase.equals("Neumond")){

					// The ranges do not overlap, so exactly one branch fits each value from 0 to
					// 100; for example, 30 lies in 26 to 36 and gives maan5 here but maan25 in the
					// other set.
					if (gwpctbedekt <= 4){
						image = "maan0";
					}
					if (gwpctbedekt > 4 && gwpctbedekt <= 12){
						image = "maan2";
					}
					if (gwpctbedekt > 12 && gwpctbedekt <=26){
						image = "maan4";
					}
					if (gwpctbedekt > 26 && gwpctbedekt <=36){
						image = "maan5";
					}
					if (gwpctbedekt > 36 && gwpctbedekt <=46){
						image = "maan6";
					}
					if (gwpctbedekt > 46 && gwpctbedekt <=55){
						image = "maan7";
					}
					if (gwpctbedekt > 55 && gwpctbedekt <=68){
						image = "maan8";
					}
					if (gwpctbedekt > 68 && gwpctbedekt <=78){
						image = "maan9";
					}
					if (gwpctbedekt > 78 && gwpctbedekt <=88){
						image = "maan10";
					}
					if (gwpctbedekt > 88 && gwpctbedekt <=96){
						image = "maan11";
					}
					if (gwpctbedekt > 96 && gwpctbedekt <=100){
						image = "maan14";
					}
				}
				else{
					// Same bands with the other image set; both sets share maan0 for up to 4 and
					// maan14 above 96.
					if (gwpctbedekt <= 4){
						image = "maan0";
					}
					if (gwpctbedekt > 4 && gwpctbedekt <= 12){
						image = "maan28";
					}
					if (gwpctbedekt > 12 && gwpctbedekt <=26){
						image = "maan26";
					}
					if (gwpctbedekt > 26 && gwpctbedekt <=36){
						image = "maan25";
					}
					if (gwpctbedekt > 36 && gwpctbedekt <=46){
						image = "maan24";
					}
					if (gwpctbedekt > 46 && gwpctbedekt <=55){
						image = "maan23";
					}
					if (gwpctbedekt > 55 && gwpctbedekt <=68){
						image = "maan21";
					}
					if (gwpctbedekt > 68 && gwpctbedekt <=78){
						image = "maan20";
					}
					if (gwpctbedekt > 78 && gwpctbedekt <=88){
						image = "maan19";
					}
					if (gwpctbedekt > 88 && gwpctbedekt <=96){
						image = "maan17";
					}
					if (gwpctbedekt > 96 && gwpctbedekt <=100){
						image = "maan14";
					}
				}

				// Finds the drawable id by its resource name at runtime, so each name chosen above
				// needs a drawable of exactly that name.
				int imageKey = context.getResources().getIdentifier(image , "drawable",  context.getPackageName());
				views.setImageViewResource(R.id.image, imageKey);

			}

			// Reached only when every field above was read, and it replaces the free version's
			// "akt." stamp with "Aktualisiert:".
			SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");
			Date now = new Date();
			views.setTextViewText(R.id.verversen, "Aktualisiert: " + formatter.format(now)+" h");

		}catch (Exception e) {
			e.printStackTrace();
	   }
	   	

	
		
	}

	 /**
	  * Runs the download off the calling thread; its return value is what UpdateJSON receives from
	  * get().
	  */
	 private class readJSONFeed extends AsyncTask<String, Void, String> {
		    protected String doInBackground(String... urls) {
		    	InputStream in = null;
		     
		    String url = urls[0];
		  		String result = "";

		  	// A failed connection returns the empty result, which later fails JSON parsing in
		  	// UpdateJSON.
		  	try {
		  		in = Globals.OpenHttpConnection(url);
		  			
				}catch (IOException e1) {
				
				return result;
			}
		  	
		  	
		  	
		  	try{
		  		InputStreamReader isr = new InputStreamReader(in);
		  		result="";
		  		int charRead;
		  		char[] inputBuffer = new char[1000];            
		  		try {
		  			// Appends chunks of up to 1000 chars until read returns -1, so a response of
		  			// 2500 chars takes three passes.
		  			while ((charRead = isr.read(inputBuffer)) > 0) {
		  				String readString = String.copyValueOf(inputBuffer, 0, charRead);
		  				result += readString;
		  				inputBuffer = new char[1000];
		  			}
		  			in.close();
		  			}catch (IOException e) {
		  				// A read error throws away the partial text so that no truncated JSON is
		  				// returned.
		  				result="";
		  				in.close();
		  			}
		  	} catch (Exception e) {
		  		// Any other failure returns a plain message that is not a JSON array, so
		  		// UpdateJSON's parse throws and the views keep their layout texts.
		  		result = "Geen tekst beschikbaar (Internetverbinding?)";
		  	}
		  	return result;

		    }
		    
		}
	 
	 @Override
	 public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs3 = PreferenceManager.getDefaultSharedPreferences(context);

		Boolean gekocht = prefs3.getBoolean("gekocht", false);
		// KOPEN opens the purchase screen and MAIN the main activity, both as new tasks because a
		// receiver has no activity to start from.
		if (intent.getAction().equals(KOPEN)) {
		    Log.i("onReceive", MAIN);
		    Intent activityIntent = new Intent(context, BillingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(activityIntent);
		}
		
		if (intent.getAction().equals(MAIN)) {
		    Log.i("onReceive", MAIN);
		    Intent activityIntent = new Intent(context, HoofdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(activityIntent);
		}

		 
		// The else belongs only to this test, so KOPEN, MAIN and every standard widget broadcast
		// also reach super.onReceive.
		if (intent.getAction().equals(VERVERSEN)) { 
		  Log.i("onReceive", VERVERSEN);
		  if (gekocht){
		    	  // A full update of every widget brings the fresh data to the screen.
		    	  AppWidgetManager manager = AppWidgetManager.getInstance(context);
		    	  // Looks up the ids of every instance of this provider, so the refresh reaches
		    	  // all of them.
		    	  onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WeerWidgetZonMaan.class)));

		  }
		  	
	        // The toast depends only on a live connection, not on the purchase flag, so free users
	        // see it as well.
	        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        network_info = connMgr.getActiveNetworkInfo();
	        if (network_info != null && network_info.isConnected()) {
	         blnNetworkAccess = true;
	            if (blnNetworkAccess) {
    		    		Toast.makeText(context, R.string.t6, Toast.LENGTH_SHORT).show();
    		    	}
	            }
	        
		}
		else super.onReceive(context, intent);
	  }
			
	 /**
	  * Gets updates only between registration and removeUpdates inside one UpdateLocatie call; the
	  * coordinates used come from getLastKnownLocation, not from this listener.
	  */
	 public class MyLocationListener implements LocationListener {

	     public void onLocationChanged(Location loc) {
	    	 loc.getLatitude();
	    	 loc.getLongitude();
	    	    			
	    	 String Text = "http://widgetdata.example/weer/jsonsm.php?var=de-widget&lat=" +loc.getLatitude() + "&long=" + loc.getLongitude();

	     }

	     private void setCurrentLocation(Location loc) {
	     }

	     public void onProviderDisabled(String provider) {
	     }


	     public void onProviderEnabled(String provider) {

	     }

	     public void onStatusChanged(String provider, int status, Bundle extras) {

	     }

	     /**
	      * Stores gpstxt under "locatie"; commit writes synchronously, unlike apply.
	      */
	     public void ParseXML(Context context, String gpstxt) {
	     	    			 
	    	  SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
		      SharedPreferences.Editor edi = prefs1.edit();
		    		    			
		      edi.putString("locatie", gpstxt);
		      edi.commit(); 
		       
	    }
	 }
	 
	 /**
	  * Picks coordinates in a fixed order: stored ones if the user enabled them, else the network
	  * fix, else the passive fix, else the built-in defaults. Each route checks the network before
	  * calling UpdateJSON.
	  */
	 public void UpdateLocatie(Context context){

		    String eigenUrl = null;

			
	   		SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
	    	boolean eigenlocatieJSON = prefs2.getBoolean("ZelfLocatieKiezen", false);
	    	String eigenlat = prefs2.getString("eigenlat", null);
	    	String eigenlon = prefs2.getString("eigenlon", null);
	    	// A stored latitude is required; without one the device location route below is used,
	    	// even when the option is on.
	    	if (eigenlocatieJSON && eigenlat != null){
	    		eigenUrl = "http://widgetdata.example/weer/jsonsm.php?var=de-widget&lat="+eigenlat+"&long="+eigenlon;

		    	connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    	network_info = connMgr.getActiveNetworkInfo();
		     	// Accepts a connection that is still being set up, which is looser than the
		     	// isConnected test in onReceive.
		     	if (network_info != null && network_info.isConnectedOrConnecting()) {
		     		blnNetworkAccess = true; }

		     	if (blnNetworkAccess) {
		     		UpdateJSON(context, eigenUrl);
		     	}
	    	}
	    	else{


	    		LocationManager locationManager2 = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);


	    		LocationListener mlocListener = new MyLocationListener();
	    		try {
	    			try
	    			{
	    				// Zero time and zero distance ask for every update; an unknown provider
	    				// raises IllegalArgumentException, which shows a toast and continues to
	    				// the last known fix.
	    				locationManager2.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mlocListener);
	    				locationManager2.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
	    			}
	    			catch (IllegalArgumentException e)
	    			{
	    				Log.i("NUMMER", "12");
	    				Toast.makeText(context, R.string.t1, Toast.LENGTH_LONG).show();
	    			}

	    			// If this returns null, location.getTime() throws, and the outer catch falls
	    			// back to the default coordinates.
	    			Location location = locationManager2.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	    			Log.i("TEST", String.valueOf(location.getTime()));

	    			// A network fix older than one hour (3600000 ms) gives way to the passive
	    			// provider's last fix.
	    			if(System.currentTimeMillis() - location.getTime() > 3600000)
	    				location = locationManager2.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

	    			String myLat = String.valueOf(location.getLatitude());
	    			String myLong = String.valueOf(location.getLongitude());

	    			String Eigen = "http://widgetdata.example/weer/jsonsm.php?var=de-widget&lat=" + myLat + "&long=" +myLong;

	    			connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    			network_info = connMgr.getActiveNetworkInfo();
	    			if (network_info != null && network_info.isConnectedOrConnecting()) {
	    				blnNetworkAccess = true; }

	    			if (blnNetworkAccess) {
	    				UpdateJSON(context, Eigen);
	    			}

	    			// The listener is removed in the same call on both the success and the failure
	    			// path, so no registration outlives UpdateLocatie.
	    			locationManager2.removeUpdates(mlocListener);


	    		}

	    		catch (Exception e){
	    			locationManager2.removeUpdates(mlocListener);

	    			// No usable location: fall back to fixed default coordinates
	    			String Eigen = "http://widgetdata.example/weer/jsonsm.php?var=de-widget&lat=50.099&long=8.756";

	    			connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    			network_info = connMgr.getActiveNetworkInfo();
	    			if (network_info != null && network_info.isConnectedOrConnecting()) {
	    				blnNetworkAccess = true; }

	    			if (blnNetworkAccess) {
	    				UpdateJSON(context,Eigen);
	    			}

	    			// Shown after the default-location update, telling the user that no device
	    			// location was used.
	    			Toast.makeText(context, R.string.t1, Toast.LENGTH_LONG).show();
	    		}

	    	}

		}

}
