/*
 * Drives a home-screen weather widget: clicks and system broadcasts arrive in onReceive, which
 * opens an activity or starts an update, and onUpdate rebuilds the layout, showing a call to
 * activate instead of weather unless the "gekocht" preference is set. An update runs UpdateLocatie
 * to pick coordinates (a chosen location, a recent last known fix, or fixed fallback values).
 * UpdateJSON then checks that the feed host answers, and UpdateJSONTwee downloads and parses the
 * JSON into the widget and, if enabled, a notification. All of these write into the one static
 * RemoteViews, which onUpdate must have created first; otherwise the setters throw and the update
 * is dropped. The background tasks are awaited with get(), so each update blocks the thread that
 * called onReceive or onUpdate.
 */
package com.callafen.wetterlive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeerWidgetLive extends AppWidgetProvider 
{
	  /**
	   * Each network check refreshes connMgr and network_info. blnNetworkAccess is only ever set
	   * to true and never back to false, so once one check in this instance passes, later checks
	   * in it pass as well.
	   */
	  private ConnectivityManager connMgr;
	  private NetworkInfo network_info;
	  private boolean blnNetworkAccess = false;

	/**
	 * Every weather notification is posted under this one id, so a new one replaces the previous
	 * one instead of stacking.
	 */
	private static final int NotificationId = 1;
	  
      /**
       * Actions of the widget's own click broadcasts, matched in onReceive: KOPEN opens billing,
       * MAIN opens the main activity and VERVERSEN runs a manual refresh.
       */
      public static String KOPEN="Kopen";
      public static String MAIN="Main";
      public static String VERVERSEN="Verversen";

      /**
       * Shared by all methods and widget instances. onUpdate replaces it with a new object each
       * time, and UpdateJSONTwee only changes fields on whatever it holds.
       */
      public static RemoteViews views;
	  
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,int[] appWidgetIds) 
	{
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);	
		boolean zwartetekst = prefs.getBoolean("widgettxtzwart", false);
		
		if (!zwartetekst)
		{
		views = new RemoteViews(context.getPackageName(), R.layout.widgetlive); }
		else
		{
		views = new RemoteViews(context.getPackageName(), R.layout.widgetlive_zwarte_tekst);
		
		}
	    
	    // There is no else branch because views was just recreated and carries no earlier
	    // background change.
	    boolean Wtransparant = prefs.getBoolean("Wtransparant", false);
	    
	    if (Wtransparant)
	    {
			views.setInt(R.id.widgetlivelayout, "setBackgroundResource", R.drawable.widget_achtergrond_transparent);
	    }
	    
	    // Perform this loop procedure for each App Widget that belongs to this provider
        final int N = appWidgetIds.length;
        // Every pass writes the same click targets on the one shared views, so after the loop they
        // hold the PendingIntents made with the last id as request code. Those views are then
        // pushed to every id.
        for (int i=0; i<N; i++) 
        {
            int appWidgetId = appWidgetIds[i];
        	

    		  // One Intent is reused with a new action before each getBroadcast. Because the
    		  // actions differ, the three PendingIntents stay distinct even though they share the
    		  // request code appWidgetId, and FLAG_CANCEL_CURRENT replaces an earlier one with the
    		  // same action and id.
    		  Intent play = new Intent(context, WeerWidgetLive.class );
    		  play.setAction(KOPEN);
    		  PendingIntent actionPendingIntent1 = PendingIntent.getBroadcast(context, appWidgetId, play,PendingIntent.FLAG_CANCEL_CURRENT);
    		  views.setOnClickPendingIntent(R.id.uitleg, actionPendingIntent1);

    		  play.setAction(VERVERSEN);
    		  PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(context, appWidgetId, play,PendingIntent.FLAG_CANCEL_CURRENT);
    		  views.setOnClickPendingIntent(R.id.image, actionPendingIntent2);

    		  // MAIN is bound to the time label, every data field and the whole layout. Only the
    		  // icon triggers a refresh, and only the explanation text leads to purchase.
    		  play.setAction(MAIN);
    		  PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(context, appWidgetId, play,PendingIntent.FLAG_CANCEL_CURRENT);
    		  views.setOnClickPendingIntent(R.id.verversen, actionPendingIntent3);
    		  views.setOnClickPendingIntent(R.id.luchtdruk, actionPendingIntent3);
    		  views.setOnClickPendingIntent(R.id.luchtvochtigheid, actionPendingIntent3);
    		  views.setOnClickPendingIntent(R.id.dauwpunt, actionPendingIntent3);
    		  views.setOnClickPendingIntent(R.id.zicht, actionPendingIntent3);
    		  views.setOnClickPendingIntent(R.id.samenvatting, actionPendingIntent3);
     		  views.setOnClickPendingIntent(R.id.leeg, actionPendingIntent3);
    		  views.setOnClickPendingIntent(R.id.plaatsnaam, actionPendingIntent3);
    		  views.setOnClickPendingIntent(R.id.temperatuur, actionPendingIntent3);
    		  views.setOnClickPendingIntent(R.id.windrichting, actionPendingIntent3);        		  
    		  views.setOnClickPendingIntent(R.id.windsnelheid, actionPendingIntent3);

    		  views.setOnClickPendingIntent(R.id.widgetlivelayout, actionPendingIntent3);
	         
        }

		// Without "gekocht" the data fields are made INVISIBLE rather than GONE, so they keep
		// their space in the layout, and no network update runs.
		boolean gekocht = prefs.getBoolean("gekocht", false);
		if (gekocht == false)
		{

		 	views.setTextViewText(R.id.plaatsnaam, "Jetzt aktivieren"); 
		 	
		 	views.setViewVisibility(R.id.temperatuur, View.INVISIBLE);
		 	views.setViewVisibility(R.id.windrichting,View.INVISIBLE);
		 	views.setViewVisibility(R.id.windsnelheid,View.INVISIBLE);
		 	views.setViewVisibility(R.id.verversen,View.INVISIBLE);
		 	views.setViewVisibility(R.id.dauwpunt,View.INVISIBLE);
		 	views.setViewVisibility(R.id.luchtdruk,View.INVISIBLE);
		 	views.setViewVisibility(R.id.luchtvochtigheid,View.INVISIBLE);
		 	views.setViewVisibility(R.id.zicht,View.INVISIBLE);
		 	views.setViewVisibility(R.id.zonop,View.INVISIBLE);
		 	views.setViewVisibility(R.id.zononder,View.INVISIBLE);
		 	views.setViewVisibility(R.id.samenvatting,View.INVISIBLE);
		 	
		 
		 	String uitleg= "Ihre persönliche Wetterstation steht Ihnen in der Premium-Version von Das Wetter Live zur Verfügung (klicken Sie hier).";
		 	views.setTextViewText(R.id.uitleg, uitleg); 		

		 	
		 	views.setImageViewResource(R.id.image, R.drawable.grote_iconen_halfbewolkt);
		 	
		}
		else
		{
			
		      // UpdateLocatie already pushes parsed data through UpdateJSONTwee. The push at the
		      // end of onUpdate then sends the same shared views, now with the explanation text
		      // hidden, to the ids passed in.
		      UpdateLocatie(context);
		      views.setViewVisibility(R.id.uitleg, View.GONE); // verberg de kopen optie

		}

	// Push update for this widget to the home screen
       appWidgetManager.updateAppWidget(appWidgetIds, views);
    		  
	}

    /**
     * Acts as the gate in front of UpdateJSONTwee: the feed is fetched only when
     * checkBeschikbaarheid reports HTTP 200 from the host.
     */
    private void UpdateJSON(Context context, String gpstxt)
    {
		  try 
		  {
			  	// get() blocks the caller until the reachability check ends, at most 4 s, so that
			  	// this wait and the feed's stay within 8 s. A paid update or connectivity broadcast
			  	// runs UpdateLocatie twice, so it waits at most 16 s. Any exception here,
			  	// including interruption and the timeout, means no update at all.
			  	Boolean netwerk = new checkBeschikbaarheid().execute().get(4, TimeUnit.SECONDS);
			  	if (netwerk) {UpdateJSONTwee(context, gpstxt);}
		  }
		  catch (Exception e)
		  {
		  }
    	
    }
    
    /**
     * Downloads the feed at gpstxt, writes its values into the shared views and pushes them to
     * every instance of this widget. Most fields sit in their own try, so a missing or malformed
     * key leaves that view's previous text while the rest still update. Keys read outside those
     * tries ("plaats", and "winds" or "windk" for wind settings 0 and 1) abort the whole update,
     * push included.
     */
    private void UpdateJSONTwee(Context context, String gpstxt)
    {	
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		  String readWetterFeed = null;
		try 
		{
			// If get() is interrupted, fails or waits over 4 s, readWetterFeed stays null. An empty or non-JSON
			// result from readJSONFeed fares the same: parsing below fails and the outer catch
			// drops the update.
			readWetterFeed = new readJSONFeed().execute(gpstxt).get(4, TimeUnit.SECONDS);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		} catch (ExecutionException | TimeoutException e) {
			e.printStackTrace();
		}
		  try 
		  {
		  JSONArray jsonArray = new JSONArray(readWetterFeed);
			  // The loop runs once, for index 0. An empty array makes getJSONObject throw and
			  // drops the update, and later elements are ignored.
			  for (int i = 0; i < 1; i++) 
			  {
			    JSONObject jsonObject = jsonArray.getJSONObject(i);

			    // getString throws when "plaats" is absent, which ends the update in the outer
			    // catch. An empty name only skips the place label.
			    String stadt = jsonObject.getString("plaats");
			    
			    if (stadt.equals("")==false)
			    {
	 				// With a chosen location and a stored latitude, the stored name "eigenloc"
	 				// replaces the feed's place name on the label.
	 				boolean eigenlocatie = prefs.getBoolean("ZelfLocatieKiezen", false);
    				String lat = prefs.getString("eigenlat", null);
    				String loc = prefs.getString("eigenloc", null);
    				if (eigenlocatie == true && lat != null)
    				{views.setTextViewText(R.id.plaatsnaam, loc);} else {views.setTextViewText(R.id.plaatsnaam, stadt); }    			    }

        		try
        		{

        			String samenv =  jsonObject.getString("samenv");			    
        			views.setTextViewText(R.id.samenvatting, samenv);
        		}
        		catch (Exception e)
        		{
        		}
        		try
        		{

        					String temp =  jsonObject.getString("temp");			    
							views.setTextViewText(R.id.temperatuur, temp + " °C"); 
        		}
        		catch (Exception e)
        		{
        		}
				// Duitse schrijfwijze voor zuid
        		try
        		{

        					String windr =  jsonObject.getString("windr");			    
        					// Every "Sud" in the direction text is replaced, e.g. "Sudwest"
        					// becomes "Südwest".
        					windr = windr.replace("Sud", "Süd");
							// windrichting, windsnelheid
							views.setTextViewText(R.id.windrichting, windr);
        		}
        		catch (Exception e)
        		{
        		}

  			    
				// The unit is stored as a string index with default "0", and each index reads a
				// different feed key. A value outside 0 to 3 leaves the speed label unchanged.
				String windschakelaar = prefs.getString("windschakelaar", "0"); // BFT, Knots, km/h,m/s
				if (windschakelaar.equals("0")== true)
				{
						String winds = jsonObject.getString("winds");			    
						views.setTextViewText(R.id.windsnelheid, winds + " bft");
				};
				
				if (windschakelaar .equals("1")== true)
				{
				        String winds = jsonObject.getString("windk");			    
						views.setTextViewText(R.id.windsnelheid, winds + " knt");
				}		
				
				if (windschakelaar .equals("2")== true)
				{
		  			
					try
					{
						// The value is parsed as a number and printed with no decimals, rounding
						// half up: "12.5" shows as "13 k/h". Text that does not parse leaves the
						// label as it was.
						Double windsd =  Double.parseDouble(jsonObject.getString("windkmh")); 

						String winds = String.format("%1$.0f", windsd);
						views.setTextViewText(R.id.windsnelheid, winds + " k/h");         				
					}
					catch (Exception e) {}
				} 
				
				
				if (windschakelaar .equals("3")== true)
				{
		  			
					try
					{
						// Same rounding as km/h, e.g. "3.4" gives "3 m/s".
						Double windsd = Double.parseDouble(jsonObject.getString("windms"));

						String winds = String.format("%1$.0f", windsd);
						views.setTextViewText(R.id.windsnelheid, winds + " m/s");         				
						
					}
					catch (Exception e) {}
				}
				
				
					  

        		try
        		{

        			// getInt also accepts a numeric string and drops any fraction, so 1013.6 shows
        			// as "Druck 1013 hPa".
        			int luucht = jsonObject.getInt("luchtd"); 
        			String luchtd = String.valueOf(luucht);
        			views.setTextViewText(R.id.luchtdruk, "Druck " + luchtd +" hPa");
        		}
        		catch (Exception e)
        		{

        		}

        		try
        		{

        			String  lv =  jsonObject.getString("lv"); 			    
        			views.setTextViewText(R.id.luchtvochtigheid, "Feuchte: " + lv);
        		}
        		catch (Exception e)
        		{

        		}

        		try
        		{

        			String  dauwp =  jsonObject.getString("dauwp"); 			    
        			views.setTextViewText(R.id.dauwpunt, "Taup. " + dauwp + "°C");
        		}
        		catch (Exception e)
        		{
        		}

        		try
        		{

        			String  zicht =  jsonObject.getString("zicht"); 			    
        			views.setTextViewText(R.id.zicht,"Sicht " + zicht + " km");
        		}
        		catch (Exception e)
        		{
        		}
        		

        		try
        		{
        			// Both keys are read before the label is set, so if either is missing, neither
        			// value appears. When both are present they are joined with " - ".
        			String  sunup =  jsonObject.getString("sup"); 			    
       				String  sununder =  jsonObject.getString("sunder"); 			    
       				
        			views.setTextViewText(R.id.zonop, sunup + " - " + sununder);
        		}
        		catch (Exception e)
        		{
        		}
        		
        		// tijd van ververssen
        		try
        		{
        			String  a = "akt. ";
        			// Uses the device clock at parse time in 24-hour form, e.g. "akt. 14:05", so
        			// the label shows when the data arrived, not a time from the feed.
        			String timeStamp = new SimpleDateFormat("HH:mm").format(new Date());
        			views.setTextViewText(R.id.verversen, a + timeStamp);         			
        		}
        		catch (Exception e)
        		{
        		}
        		
    			String afbeelding = "";  	    		
        		
        		try 
	        	{
	        		// HiResIconen defaults to true, which adds the "kleine_iconen_" prefix to the
	        		// drawable name. getIdentifier returns 0 when no drawable has that name.
	        		boolean hires = prefs.getBoolean("HiResIconen", true);

	        		if (hires)
	        			{
	        			  afbeelding = "kleine_iconen_" + jsonObject.getString("image");
	        			}
	        		else
	        			{
	        			  afbeelding = jsonObject.getString("image");
	        			}
	        		
	                int id = context.getResources().getIdentifier(afbeelding, "drawable", context.getPackageName()); 
	              	views.setImageViewResource(R.id.image, id);
	
	        	}	        	    				
	        	catch (Exception e)
	        	{	
	
	      	}	
		        		
        		try
        		{
        			 // A notification is posted only when both "gekocht" and "ticker" are set. It
        			 // needs "temp", "samenv", "windr" and "winds"; if any is missing the
        			 // notification is skipped, but the widget push below still runs.
        			 boolean ticker = prefs.getBoolean("ticker", false);
        			 boolean gekocht = prefs.getBoolean("gekocht", false);
         			
        			 if (gekocht == true)
        			 {
        			 if (ticker == true)
        			 {
						String temp =  jsonObject.getString("temp");	

						String samenv =  jsonObject.getString("samenv");	
					    String windr =  jsonObject.getString("windr");	        					
					    String winds =  jsonObject.getString("winds");	        							    
	        			
	        			// The notification always uses the "kleine_iconen_" drawable and the
	        			// Beaufort value "winds" with the raw direction text. For example, samenv
	        			// "bewölkt", windr "NW" and winds "4" give "bewölkt, wind: NW 4".
	        			afbeelding = "kleine_iconen_" + jsonObject.getString("image");
	        			String derest 	= samenv + ", wind: " + windr + " " + winds;

					    boolean eigenlocatie = prefs.getBoolean("ZelfLocatieKiezen", false);
		   				String lat = prefs.getString("eigenlat", null);
		   				String loc = prefs.getString("eigenloc", null);
		   				// The notification names the same place as the label: the stored name for
		   				// a chosen location, otherwise the feed's name.
		   				if (eigenlocatie == true && lat != null)  
		   				{Notificatie(context, loc, temp, derest, afbeelding);}
		   				
		   				else 
		   				{	
		   				
		   				try
		   				{
				    		if (stadt.equals("")==false) {views.setTextViewText(R.id.plaatsnaam, stadt);}
		   				Notificatie(context, stadt, temp, derest, afbeelding);
		   				}
		   				catch (Exception e)
		   				{
		   				}
							}
        			 }
        			 }
        		}
        		catch (Exception e)
        		{
        		}		
        		
				try
				{
				    // Pushes to every instance of this provider, not only to the ids onUpdate
				    // received, so an update started by a broadcast reaches all placed widgets.
				    AppWidgetManager manager = AppWidgetManager.getInstance(context);

				    ComponentName thisWidget = new ComponentName(context, WeerWidgetLive.class);

				    manager.updateAppWidget(thisWidget, views);
				}
				catch (Exception e)
				{
				}
				
			    }
			}
		  catch (Exception e)
		  {
		  }
		  

    	
    }

  /**
   * Dispatches on the action through independent ifs, so one broadcast can match more than one
   * branch. A CONNECTIVITY_ACTION runs UpdateLocatie here and, when bought, again in the branch
   * for other actions. Every action except VERVERSEN finally reaches super.onReceive, which turns
   * the standard widget broadcasts into calls such as onUpdate.
   */
  @Override
  public void onReceive(Context context, Intent intent) 
	{
	    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    		boolean gekocht =prefs.getBoolean("gekocht", false);


  	if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
  	{
        UpdateLocatie(context);
    }
  
	  if (intent.getAction().equals(KOPEN)) 
	  {
		   Log.i("onReceive", MAIN);
           // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
           context.startActivity(new Intent(context, BillingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));  			
	
	  }
	  if (intent.getAction().equals(MAIN)) 
	  {
		   Log.i("onReceive", MAIN);
           context.startActivity(new Intent(context, HoofdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));  
	  }
	  
	  // Any action other than the three own ones, including the system's widget update broadcast,
	  // triggers an update when bought. For a widget update, super.onReceive below then calls
	  // onUpdate, which runs UpdateLocatie once more.
	  if (! (intent.getAction().equals(KOPEN) || intent.getAction().equals(MAIN) || intent.getAction().equals(VERVERSEN)))
	  {
		  if (gekocht)
		  {
			  UpdateLocatie(context);
		  }

	        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        network_info = connMgr.getActiveNetworkInfo();
	        if (network_info != null && network_info.isConnected()) {
	             blnNetworkAccess = true;
	           if (blnNetworkAccess)
	           {
	           
	           }
	        }
		   
	  }
	  

	  // om ververssen te kunnen aanroepen
      if (intent.getAction().equals(VERVERSEN)) 
      {
		   Log.i("onReceive", VERVERSEN);
		   
		   
	      // Registers with the network provider only, unlike UpdateLocatie, which registers both
	      // the passive and network providers.
	      LocationManager mlocManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	      LocationListener mlocListener;
	      mlocListener = new MyLocationListener();
	      // Registers the listener, fetches the weather again while bought and shows a toast.
	      mlocManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
	      if (gekocht) UpdateLocatie(context);
	      mlocManager.removeUpdates(mlocListener);
	      
	      
	      
	        // The confirmation toast appears only when a connection is active, whether or not an
	        // update ran.
	        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        network_info = connMgr.getActiveNetworkInfo();
	        if (network_info != null && network_info.isConnected()) {
	             blnNetworkAccess = true;
	           if (blnNetworkAccess)
	           {
	             Toast.makeText(context, R.string.t5, Toast.LENGTH_SHORT).show();
	           }
	        }
		   
		   
      }  
	  
	  else 
	  {
	      super.onReceive(context, intent);
	  }
  }   
    
  
  
  /**
   * Chooses coordinates and passes the feed query to UpdateJSON, which runs only when a network is
   * connected or connecting. With "ZelfLocatieKiezen" on and a stored latitude it uses "eigenlat"
   * and "eigenlon". Otherwise it takes the network provider's last known fix, swapped for the
   * passive provider's fix when older than an hour. If no usable fix exists, or any step throws,
   * fixed fallback coordinates are used.
   */
  public void UpdateLocatie(Context context)
  {
	    String lat = null;
	    String lon = null;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	  	boolean eigenlocatie = prefs.getBoolean("ZelfLocatieKiezen", false);
		lat = prefs.getString("eigenlat", null);
	    lon = prefs.getString("eigenlon", null);
	    String gpstxt = "";
	
	 if (eigenlocatie == true && lat != null)
	 {
		gpstxt = "http://weatherfeed.example/weer/json-liveweer-de.php?v=2&lat=" + lat + "&long=" + lon;  
		connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        network_info = connMgr.getActiveNetworkInfo();
        // isConnectedOrConnecting lets a connection that is still being set up pass; UpdateJSON's
        // reachability check decides after that.
        if (network_info != null && network_info.isConnectedOrConnecting()) {
             blnNetworkAccess = true;
        }
        if (blnNetworkAccess == true) {UpdateJSON(context, gpstxt);}
	 }
	 else
	 {
	

		
	  LocationManager mlocManager=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	  LocationListener mlocListener;
	  mlocListener = new MyLocationListener();
	  try
	  {
	  	  try
		  {
		     // requestLocationUpdates throws IllegalArgumentException for an unknown provider.
		     // That only logs and shows toast t1; if the first call throws, the second is skipped,
		     // and the lookup below still runs.
		     mlocManager.requestLocationUpdates( LocationManager.PASSIVE_PROVIDER, 0, 0, mlocListener);
		     mlocManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);
	        }
		   catch (java.lang.IllegalArgumentException err) 
		{
			Log.i("NUMMER", "12");
	 		Toast.makeText(context, R.string.t1, Toast.LENGTH_LONG).show();

		} 
		   
		   // waar is de gebruiker?
				        	
		             Location  currentLocation = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				        	
		             long t = 3600000; // 1 uur
		             // A null fix from the network provider throws NullPointerException here, and
		             // a null passive fix throws a few lines below. Both land in the fallback
		             // catch.
		             long diff = System.currentTimeMillis() - currentLocation.getTime();

		             // For example, a fix taken 90 minutes ago gives diff 5,400,000 > 3,600,000,
		             // so the passive provider's fix is used without comparing its age.
		             if(diff > t)
		            {
		                currentLocation = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		            }
				        	
	             String myLat = String.valueOf(currentLocation.getLatitude());
				 String myLong = String.valueOf(currentLocation.getLongitude());

				 gpstxt = "http://weatherfeed.example/weer/json-liveweer-de.php?v=2&lat=" + myLat + "&long=" + myLong;
				        	
			
		        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        network_info = connMgr.getActiveNetworkInfo();
		        if (network_info != null && network_info.isConnectedOrConnecting()) {
		             blnNetworkAccess = true;
		        }
		        if (blnNetworkAccess == true) {UpdateJSON(context, gpstxt);}	 
		        	
		        // Removed after the update here. On any exception above this line, the catch
		        // removes the listener instead.
		        mlocManager.removeUpdates(mlocListener);
				        	
		}		
	  catch (Exception e)
	  {

		  // geen locatie beschikbaar: vaste standaardcoördinaten gebruiken
		  mlocManager.removeUpdates(mlocListener);
			 // Every failure from the location steps ends here, including a SecurityException when
			 // location permission is missing. Toast t1 is shown whether or not the update ran.
			 gpstxt = "http://weatherfeed.example/weer/json-liveweer-de.php?v=2&lat=50.0957&long=8.777";

				        	
		        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        network_info = connMgr.getActiveNetworkInfo();
		        if (network_info != null && network_info.isConnectedOrConnecting()) {
		             blnNetworkAccess = true;
		        }
		        if (blnNetworkAccess == true) {UpdateJSON(context, gpstxt);}	 
		        
				Toast.makeText(context, R.string.t1, Toast.LENGTH_LONG).show();

      }
 	}// end else
	  
  }
  
  /**
   * Its callbacks store no state, so UpdateLocatie reads positions through getLastKnownLocation
   * rather than from this listener.
   */
  public class MyLocationListener implements LocationListener 
  {
	  
      public void onLocationChanged(Location loc) 
      {
          String Text;                    
         
          Text = "http://weatherfeed.example/weer/json-liveweer-de.php?v=2&vh=ja&lat=" + loc.getLatitude() + "&long=" + loc.getLongitude();      
          loc.getLatitude();
          loc.getLongitude();
          
      }

      private void setCurrentLocation(Location loc)
      {
      }
      
	    /**
	     * Stores the given text under the "locatie" preference. commit writes synchronously before
	     * returning.
	     */
	    public void ParseXML(Context context, String gpstxt) 
	    {
	        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("locatie",gpstxt);
            edit.commit();
	    }          
   
      public void onProviderDisabled(String provider){}
      public void onProviderEnabled(String provider){}
      public void onStatusChanged(String provider, int status,Bundle extras){}

  };
  
  /**
   * Returns the whole response body on success. It returns an empty string when opening or reading
   * fails with IOException, and a fixed message for any other exception. The message is not JSON,
   * so parsing fails on it.
   */
  private class readJSONFeed extends AsyncTask<String, Void, String> 
  {
      @Override
      protected String doInBackground(String... URL) 
      {
      	  String readWetterFeed = "";
          InputStream in = null;
          
          
	      try 
	      {
	          in = Globals.OpenHttpConnection(URL[0]);
	      } 
	      catch (IOException e1)
	      {
	          return readWetterFeed;
		  }

	      
	      try 
	      {
	          // Decodes with the platform default charset.
	          InputStreamReader isr = new InputStreamReader(in);
	   
	          int charRead; 

	          int BUFFER_SIZE = 1000;
	          char[] inputBuffer = new char[BUFFER_SIZE]; 
	   
	          try 
	          {
	           // read returns up to 1000 chars per call and -1 at the end, so chunks are appended
	           // in order. A 2,500-char body arrives as 1000, 1000 and 500 when the stream fills
	           // each buffer.
	           while ((charRead = isr.read(inputBuffer)) > 0) 
	           {
	             //---convert the chars to a String---
	             String readString = 
	                     String.copyValueOf(inputBuffer, 0, charRead);
	             readWetterFeed += readString;
	             inputBuffer = new char[BUFFER_SIZE];
	           }
	           in.close();
	          } 
	          catch (IOException e) 
	          {
	        	  // A failure mid-read discards the partial text, so a truncated body is never
	        	  // parsed.
	        	  readWetterFeed = "";
	        	  in.close();
	          }
	      }
	      catch(Exception e) 
	      {
	        // Reached for exceptions that are not IOException, such as a NullPointerException when
	        // the reader gets a null stream.
	        readWetterFeed = "Geen tekst beschikbaar (Internetverbinding?)";
	        
	      }
	   
	      return readWetterFeed;
      }
  }
  
//------------------------------------------------------------
  
  private class checkBeschikbaarheid extends AsyncTask<Void, Void, Boolean> 
  {

        @Override
        protected void onPreExecute() 
        {
        }

        /**
         * Sends a GET to the host root and returns true only for status 200. Any other status, an
         * IOException or a malformed URL gives false. A connect or read that stalls past 4 s ends
         * in the caller's TimeoutException before these 5000 ms limits fire.
         */
        @Override
        protected Boolean doInBackground(Void... arg) 
        {
        	Boolean bln;
        	
        	try
        	{
        	   URL url = new URL("http://weatherfeed.example");
               HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                // Connecting and reading are each limited to 5000 ms.
                urlc.setConnectTimeout(5000);
                urlc.setReadTimeout(5000);
                urlc.connect();
                if(urlc.getResponseCode()== HttpURLConnection.HTTP_OK){  //getResponseCode == 200 = connected
                	Log.wtf("Connection", "Success !");
                    bln = true;          
                }  else {bln = false;}   
                urlc.disconnect();
        	}
            catch (MalformedURLException e1) 
            {
            	bln = false;
            } 
        	catch (IOException e) 
        	{
            	bln = false;
            }
        	return bln;
        	
        	
        }
 
        @Override
        protected void onPostExecute(Boolean result) 
        {
        	
        	if (result) { }
            
            super.onPostExecute(result);
        }
    }
  
  
  
//-------------------------------------------------------------

  
  
	private void Notificatie(Context context, String locatie, String temp, String derest, String image)
	{
		   NotificationManager mNotManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		   // The drawable is looked up by name, and the same id serves as the small icon.
		   int id = context.getResources().getIdentifier(image, "drawable", context.getPackageName()); 
		  
          String MyText = locatie + " " + temp;
          
          Notification MyNotification = new Notification(id,MyText,System.currentTimeMillis());
          
          // Place and temperature are joined with a space and no unit, e.g. "Mitte" and "21" give
          // "Mitte 21".
          String MyNotifyTitle = locatie + " " + temp;
          String MyNotifiyText = derest;
          
      	  Intent MyIntent = new Intent(context.getApplicationContext(), HoofdActivity.class);
          MyIntent.putExtra("extendedTitle",MyNotifyTitle);
          MyIntent.putExtra("extendedText", MyNotifiyText);
          
          // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
          // title and text extras on each call.
          PendingIntent StartIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, MyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
           
           NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

          
           
           // Auto-cancel removes the notification when it is tapped. The ticker and the title both
           // use the title text.
           Notification n  = builder.setContentIntent(StartIntent)
           
           .setSmallIcon(id)
           
           .setTicker(MyNotifyTitle) 
           
           .setWhen(System.currentTimeMillis()) 
           
           .setAutoCancel(true)
           .setContentTitle(MyNotifyTitle)
           .setContentText(MyNotifiyText).build();
           
           mNotManager.notify(NotificationId, n);

		
	}
  
  
}
