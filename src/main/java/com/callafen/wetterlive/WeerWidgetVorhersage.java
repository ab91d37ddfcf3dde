/*
 * Drives a home-screen widget that shows a four-day forecast for a saved or sensed location.
 * onUpdate builds the RemoteViews, wires three click actions back to this receiver, and either
 * shows a purchase prompt or calls UpdateLocatie; onReceive sends those clicks to activities or to
 * a full refresh. UpdateLocatie builds a feed URL from coordinates, UpdateJSON blocks on a
 * reachability check, and UpdateJSONTwee blocks on the download, fills the day slots and pushes
 * them. Every step writes into the one static views object, so the RemoteViews built last is the
 * one that gets filled and sent.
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeerWidgetVorhersage extends AppWidgetProvider {

	/**
	 * Static, so it is shared by every receiver instance in the process; onUpdate replaces it, and
	 * onReceive and UpdateJSONTwee write into whatever instance is current.
	 */
	public static RemoteViews views;
	/**
	 * Intent action for the purchase click; onReceive compares incoming actions against this and
	 * the two strings below.
	 */
	public static String KOPEN = "Kopen";
	public static String MAIN = "Main";
	public static String VERVERSEN = "Verversen";
	
	/**
	 * Starts false and the shown code only ever sets it to true, in UpdateLocatie, after an active
	 * or connecting network is seen.
	 */
	private boolean blnNetworkAccess = false;
	private ConnectivityManager connMgr;
    private NetworkInfo network_info;
    AppLocationManager appLocationManager;
    
    /**
     * Coordinates used in the feed URL when AppLocationManager cannot give a position; once it
     * can, these fields hold the sensed values for the rest of the instance's life.
     */
    double latitude = 50.0957;
    double longitude = 8.7771;
    
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		// The phone layout is built first, so it stays in use when the tablet check below fails or
		// throws.
		views = new RemoteViews(context.getPackageName(), R.layout.widgetvorhersage);
		try{
			// Keeps only the size bits of screenLayout; only SCREENLAYOUT_SIZE_XLARGE counts as a
			// tablet, so LARGE screens keep the phone layout.
			int types = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	        boolean bIsTablet = (types == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	        
	        final String DEVICE = Build.DEVICE;
			
	        // The three listed device names keep the phone layout even on an XLARGE screen.
	        if (bIsTablet && !DEVICE.equals("hlte") && !DEVICE.equals("GT-N7000") && !DEVICE.equals("t03g")){
	        	views = new RemoteViews(context.getPackageName(), R.layout.widgetvorhersage_tablets);
	        }
	     }catch (Exception e){}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	boolean transp = settings.getBoolean("Vtransparant",false);
    	// Only the root layout's background changes; every other view keeps its layout look.
    	if(transp == true){
    		views.setInt(R.id.widgetlivelayout, "setBackgroundResource", R.drawable.widget_achtergrond_transparent);
    	}
    	
		final int N = appWidgetIds.length;
		// All handlers go into the one shared views object, so after the loop it holds the
		// PendingIntents of the last id, and that object is pushed to every id at the end; the
		// intents carry no widget id, so each widget behaves the same.
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
	
			// One Intent is reused with three actions. PendingIntents match on action, so the
			// three stay distinct even with the same request code, and FLAG_CANCEL_CURRENT
			// replaces any earlier one with the same action and code.
			Intent play = new Intent(context, WeerWidgetVorhersage.class);
			play.setAction(KOPEN);
			PendingIntent actionPendingIntent1 = PendingIntent.getBroadcast(context, appWidgetId, play,
					PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.uitleg, actionPendingIntent1);
			
			play.setAction(MAIN);
			PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(context, appWidgetId, play,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// Both rear day icons open the main activity; the front two icons and the first
			// temperature trigger a refresh below.
			views.setOnClickPendingIntent(R.id.image3, actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.image4, actionPendingIntent3);

			play.setAction(VERVERSEN);
			PendingIntent actionPendingIntent2 = PendingIntent.getBroadcast(context, appWidgetId, play,
					PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.image, actionPendingIntent2);
			views.setOnClickPendingIntent(R.id.image2, actionPendingIntent2);
			views.setOnClickPendingIntent(R.id.temperatuur, actionPendingIntent2);
		}
		
		// Without a purchase the four day slots, the refresh time and the place label are hidden
		// and the prompt text with its sun icon is shown instead.
		boolean gekocht = settings.getBoolean("gekocht",false);
		if(gekocht == false){
			
			// INVISIBLE, not GONE, so the hidden forecast views keep their layout space.
			views.setViewVisibility(R.id.temperatuur, View.INVISIBLE);
			views.setViewVisibility(R.id.windrichting, View.INVISIBLE);
			views.setViewVisibility(R.id.dag, View.INVISIBLE);
			views.setViewVisibility(R.id.image, View.INVISIBLE);
			views.setViewVisibility(R.id.temperatuur2, View.INVISIBLE);
			views.setViewVisibility(R.id.windrichting2, View.INVISIBLE);
			views.setViewVisibility(R.id.dag2, View.INVISIBLE);
			views.setViewVisibility(R.id.image2, View.INVISIBLE);
			views.setViewVisibility(R.id.temperatuur3, View.INVISIBLE);
			views.setViewVisibility(R.id.windrichting3, View.INVISIBLE);
			views.setViewVisibility(R.id.dag3, View.INVISIBLE);
			views.setViewVisibility(R.id.image3, View.INVISIBLE);
			views.setViewVisibility(R.id.temperatuur4, View.INVISIBLE);
			views.setViewVisibility(R.id.windrichting4, View.INVISIBLE);
			views.setViewVisibility(R.id.dag4, View.INVISIBLE);
			views.setViewVisibility(R.id.image4, View.INVISIBLE);
			views.setViewVisibility(R.id.verversen, View.INVISIBLE);
			views.setViewVisibility(R.id.vorhersagetxt, View.INVISIBLE);
			views.setImageViewResource(R.id.zonnetje, R.drawable.grote_iconen_heiter);
			views.setViewVisibility(R.id.zonnetje, View.VISIBLE);
			
			String kop = "Vorhersage f\u00fcr Ihren Ort";
        	views.setTextViewText(R.id.kop, kop);
			
			String uitleg = "Ihre Mehrt\u00e4gige Vorhersage steht Ihnen in der Premium-Version von Das Wetter in Deutschland zur Verf\u00fcgung (klicken Sie hier).";
			views.setTextViewText(R.id.uitleg, uitleg);
			
		} else {
			// Runs synchronously and fills the shared views with forecast data before the push at
			// the end of this method, so that push also carries the data.
			UpdateLocatie(context);
			views.setViewVisibility(R.id.uitleg, View.GONE);
			views.setViewVisibility(R.id.zonnetje, View.GONE);
		}
		
		// Tell the AppWidgetManager to perform an update on the current app widget
		appWidgetManager.updateAppWidget(appWidgetIds, views);
}
	
	/**
	 * Reports whether the forecast host answers with HTTP 200 within the 5 s connect and read
	 * timeouts; any other status, an IOException or a bad URL gives false.
	 */
	private class checkBeschikbaarheid extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPreExecute(){			
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean reachable;
			try{
				URL url = new URL("http://forecast-service.example");
				HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
				urlc.setConnectTimeout(5000);
				urlc.setReadTimeout(5000);
				urlc.connect();
				// Redirect or error statuses count as unreachable; only 200 passes.
				if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Log.wtf("Connection", "Success !");
					reachable =  true;
				} else {
					reachable = false;
				}
				urlc.disconnect();
			} catch (MalformedURLException e1) {
				reachable = false;
			} catch (IOException e) {
				reachable = false;
			}
			return reachable;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			if(result == true){
				Log.i("TAG","waar");
			} else {
				Log.i("TAG","niet waar");
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Gate before the download: the feed is only fetched when the reachability task returned true
	 * in time.
	 */
	private void UpdateJSON(Context context, String gpstxt){
		try{
			// get() waits for the reachability task, at most 4 s, so that this wait and the feed's
			// stay within the receiver's 10 s. Any exception, including interruption and the
			// timeout, is swallowed, and then no update happens.
			Boolean netwerk = new checkBeschikbaarheid().execute().get(4, TimeUnit.SECONDS);
			if(netwerk == true){
				UpdateJSONTwee(context,gpstxt);
			}
		}catch (Exception e){}
	}
	
	/**
	 * Downloads the feed for the given URL, writes place, temperatures, wind, icons, weekday
	 * labels and refresh time into views, then pushes views to every instance of this widget.
	 */
	private void UpdateJSONTwee(Context context, String gpstxt){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        
		try{
			
			// This also blocks until the feed is read, at most 4 s. After an IOException the reader returns
			// whatever was read, possibly an empty string. JSONArray then throws, the outer catch
			// logs it, and the widget keeps its previous content.
			String readWetterFeed = new readJSONFeed().execute(gpstxt).get(4, TimeUnit.SECONDS);
			JSONArray jsonArray = new JSONArray(readWetterFeed);

        	// Element 0 carries only the place name. Elements 1 to 4 fill the four day slots. An
        	// array with fewer than five elements throws part way through, so the push at the end
        	// is skipped.
        	for (int i=0; i<1; i++) {
        		
        		JSONObject jsonObject = jsonArray.getJSONObject(i);
        		String stadt = jsonObject.getString("stadt");
        		// An empty place name leaves the previous label text in place.
        		if(!stadt.equals("")){
        			boolean eigenlocatie = settings.getBoolean("ZelfLocatieKiezen", false);
        	        String lat = settings.getString("eigenlat", null);
        	        String loc = settings.getString("eigenloc", null);

        	        // With a user-chosen location, its saved name eigenloc is shown instead of the
        	        // feed's place name; the coordinates check uses eigenlat only.
        	        if( eigenlocatie == true && lat != null){
        	        	views.setTextViewText(R.id.vorhersagetxt, "Vorhersage f\u00fcr: " + loc);
        	        } else {
        	        	views.setTextViewText(R.id.vorhersagetxt, "Vorhersage f\u00fcr: " + stadt);
        	        }
        			
        		}
        	}
        	// Each one-pass loop fills one day slot; slots two to four below repeat this with
        	// their own view ids.
        	for (int i=1; i<2; i++) {
        		JSONObject jsonObject = jsonArray.getJSONObject(i);
        		String tempmin = jsonObject.getString("tempMinC");
        		String tempmax = jsonObject.getString("tempMaxC");
        		
        		// The String left operand makes the char concatenate as text: tempMinC "3" and
        		// tempMaxC "9" give "3°C / 9°C".
        		views.setTextViewText(R.id.temperatuur, tempmin + '\u00B0' + "C / " + tempmax + '\u00B0' + "C");
        		
        		String windrichting = jsonObject.getString("winddirection");
        		String windsnelheidorig = jsonObject.getString("windspeedKmph");
        		
        		String windschakelaar = settings.getString("windschakelaar_nieuw", "0");
        		// Only the value "2" selects km/h; any other value, including the default "0",
        		// converts to Beaufort.
        		if(windschakelaar.equals("2")){
        			// km/h
        			views.setTextViewText(R.id.windrichting, windrichting + " " + windsnelheidorig + " km/h");
        		} else {
        			// Beaufort
        			String windsnelheiddef = WindSnelheid(windsnelheidorig);
        			views.setTextViewText(R.id.windrichting, windrichting + " " + windsnelheiddef + " bft");
        		}

        		String code = jsonObject.getString("weatherCode");

        		boolean HiResIconen = settings.getBoolean("HiResIconen", false);
        		// The hires flag is passed but ImageSet ignores it.
        		String images = ImageSet(code,HiResIconen);

        		// getIdentifier returns 0 when no drawable has that name, for example when
        		// ImageSet passes through an unmapped code.
        		int id1 = context.getResources().getIdentifier(images, "drawable", context.getPackageName());
            	views.setImageViewResource(R.id.image, id1);
        	}
        	for (int i=2; i<3; i++) {
        		JSONObject jsonObject = jsonArray.getJSONObject(i);
        		String tempmin = jsonObject.getString("tempMinC");
        		String tempmax = jsonObject.getString("tempMaxC");
        		
        		views.setTextViewText(R.id.temperatuur2, tempmin + '\u00B0' + "C / " + tempmax + '\u00B0' + "C");
        		
        		String windrichting = jsonObject.getString("winddirection");
        		String windsnelheidorig = jsonObject.getString("windspeedKmph");
        		
        		String windschakelaar = settings.getString("windschakelaar_nieuw", "0");
        		if(windschakelaar.equals("2")){
        			// km/h
        			views.setTextViewText(R.id.windrichting2, windrichting + " " + windsnelheidorig + " km/h");
        		} else {
        			// Beaufort
        			String windsnelheiddef = WindSnelheid(windsnelheidorig);
        			views.setTextViewText(R.id.windrichting2, windrichting + " " + windsnelheiddef + " bft");
        		}

        		String code = jsonObject.getString("weatherCode");

        		boolean HiResIconen = settings.getBoolean("HiResIconen", false);
        		String images = ImageSet(code,HiResIconen);

        		int id1 = context.getResources().getIdentifier(images, "drawable", context.getPackageName());
            	views.setImageViewResource(R.id.image2, id1);
            }
        	
        	for (int i=3; i<4; i++) {
        		JSONObject jsonObject = jsonArray.getJSONObject(i);
        		String tempmin = jsonObject.getString("tempMinC");
        		String tempmax = jsonObject.getString("tempMaxC");

        		views.setTextViewText(R.id.temperatuur3, tempmin + '\u00B0' + "C / " + tempmax + '\u00B0' + "C");
        		
        		String windrichting = jsonObject.getString("winddirection");
        		String windsnelheidorig = jsonObject.getString("windspeedKmph");
        		
        		String windschakelaar = settings.getString("windschakelaar_nieuw", "0");
        		if(windschakelaar.equals("2")){
        			// km/h
        			views.setTextViewText(R.id.windrichting3, windrichting + " " + windsnelheidorig + " km/h");
        		} else {
        			// Beaufort
        			String windsnelheiddef = WindSnelheid(windsnelheidorig);
        			views.setTextViewText(R.id.windrichting3, windrichting + " " + windsnelheiddef + " bft");
        		}

        		String code = jsonObject.getString("weatherCode");
        		// Logs the raw code and, below, the drawable name for the third slot.
        		Log.i(WeerWidgetVorhersage.class.getName(),jsonObject.getString("weatherCode"));

        		boolean HiResIconen = settings.getBoolean("HiResIconen", false);
        		String images = ImageSet(code,HiResIconen);

        		Log.i(WeerWidgetVorhersage.class.getName(),images);
        		int id1 = context.getResources().getIdentifier(images, "drawable", context.getPackageName());
            	views.setImageViewResource(R.id.image3, id1);
        	}
        	
        	for (int i=4; i<5; i++) {
        		JSONObject jsonObject = jsonArray.getJSONObject(i);
        		String tempmin = jsonObject.getString("tempMinC");
        		String tempmax = jsonObject.getString("tempMaxC");
        		
        		views.setTextViewText(R.id.temperatuur4, tempmin + '\u00B0' + "C / " + tempmax + '\u00B0' + "C");
        		
        		String windrichting = jsonObject.getString("winddirection");
        		String windsnelheidorig = jsonObject.getString("windspeedKmph");
        		
        		String windschakelaar = settings.getString("windschakelaar_nieuw", "0");
        		if(windschakelaar.equals("2")){
        			// km/h
        			views.setTextViewText(R.id.windrichting4, windrichting + " " + windsnelheidorig + " km/h");
        		} else {
        			// Beaufort
        			String windsnelheiddef = WindSnelheid(windsnelheidorig);
        			views.setTextViewText(R.id.windrichting4, windrichting + " " + windsnelheiddef + " bft");
        		}

        		String code = jsonObject.getString("weatherCode");

        		boolean HiResIconen = settings.getBoolean("HiResIconen", false);
        		String images = ImageSet(code,HiResIconen);

        		int id1 = context.getResources().getIdentifier(images, "drawable", context.getPackageName());
            	views.setImageViewResource(R.id.image4, id1);
        	}
        			
        	Calendar calendar = Calendar.getInstance();
        	
        	String dag = null;
        	String dag2 = null;
        	String dag3 = null;
        	String dag4 = null;
        	
        	// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the labels start with
        	// tomorrow: on Wednesday (4) the slots read Do, Fr, Sa, So. Slot one therefore belongs
        	// to feed element 1.
        	int day = calendar.get(Calendar.DAY_OF_WEEK);
        	if(day == 1){
        		// Sonntag
        		dag = "Mo";
        		dag2 = "Di";
        		dag3 = "Mi";
        		dag4 = "Do";
        	}
        	if(day == 2){
        		// Montag
        		dag = "Di";
        		dag2 = "Mi";
        		dag3 = "Do";
        		dag4 = "Fr";
        	}
        	if(day == 3){
        		// Dienstag
        		dag = "Mi";
        		dag2 = "Do";
        		dag3 = "Fr";
        		dag4 = "Sa";
        	}
        	if(day == 4){
        		// Mittwoch
        		dag = "Do";
        		dag2 = "Fr";
        		dag3 = "Sa";
        		dag4 = "So";
        	}
        	if(day == 5){
        		// Donderdag
        		dag = "Fr";
        		dag2 = "Sa";
        		dag3 = "So";
        		dag4 = "Mo";
        	}
        	if(day == 6){
        		// Freitag
        		dag = "Sa";
        		dag2 = "So";
        		dag3 = "Mo";
        		dag4 = "Di";
        	}
        	if(day == 7){
        		// Samtag
        		dag = "So";
        		dag2 = "Mo";
        		dag3 = "Di";
        		dag4 = "Mi";
        	}
        	
        	views.setTextViewText(R.id.dag, dag); 
        	views.setTextViewText(R.id.dag2, dag2);
        	views.setTextViewText(R.id.dag3, dag3);
        	views.setTextViewText(R.id.dag4, dag4);   
        	
        	String prefix = "akt. ";
			// Formats the current local time in 24-hour form, so a refresh at 14:05 shows "akt.
			// 14:05".
			String datum = new SimpleDateFormat("HH:mm").format(new Date());
				
			views.setTextViewText(R.id.verversen, prefix + datum);
        	
        	try{
				// Updates every placed instance through the component name, since this method has
				// no widget ids.
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				ComponentName thisWidget = new ComponentName(context, WeerWidgetVorhersage.class);
				manager.updateAppWidget(thisWidget, views);
        	}catch(Exception e){
        		System.out.println("En de laatste update WeerWidgetVorhersage = " + e);
        	}
		}catch(Exception e){
			try{
				System.out.println("2 En de laatste plus update WeerWidgetVorhersage = " + e);
			}catch(Exception e1){}
		}
	}
		
	/**
	 * Handles the three click actions and any other broadcast, including the system widget update,
	 * which super.onReceive turns into a call to onUpdate.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{
			// On a tablet a fresh tablet layout replaces views; on a phone the existing static
			// views are kept and reused.
			int types = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	        boolean bIsTablet = (types == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	        
	        final String DEVICE = Build.DEVICE;
			
	        if (bIsTablet && !DEVICE.equals("hlte") && !DEVICE.equals("GT-N7000") && !DEVICE.equals("t03g")){
	        	views = new RemoteViews(context.getPackageName(), R.layout.widgetvorhersage_tablets);
	        }
	     }catch (Exception e){}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		
        boolean transp = settings.getBoolean("Vtransparant",false);
    	if(transp == true){
    		// The try lets the call pass when views has not yet been built in this process.
    		try{
    			views.setInt(R.id.widgetlivelayout, "setBackgroundResource", R.drawable.widget_achtergrond_transparent);
    		}catch(Exception e){}
    	}
		
		settings.getBoolean("gekocht",false);
		// Purchase click: opens the billing screen. FLAG_ACTIVITY_NEW_TASK is needed because a
		// receiver context is not an activity.
		if (intent.getAction().equals(KOPEN)) {
			Log.i("onReceive", MAIN);
			Intent activityIntent = new Intent(context, BillingActivity.class);
	    	activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	context.startActivity(activityIntent);
		}
		if (intent.getAction().equals(MAIN)) {
			Log.i("onReceive", MAIN);
			Intent activityIntent = new Intent(context, HoofdActivity.class);
	    	activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	context.startActivity(activityIntent);
		}
		// Only actions other than the three click actions fetch here; for the system update
		// broadcast this runs before super.onReceive calls onUpdate.
		if(intent.getAction().equals(KOPEN) || intent.getAction().equals(MAIN) || intent.getAction().equals(VERVERSEN));
		else{
			UpdateLocatie(context);
		}
		// VERVERSEN refreshes and stops here: a full update of every widget, so that the layout
		// keeps its click handlers, also when the views were lost with the process. KOPEN and MAIN
		// still pass through super.onReceive, which does nothing for actions it does not know.
		if (intent.getAction().equals(VERVERSEN)) {
			Log.i("onReceive", VERVERSEN);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Gathers the ids of every placed instance of this provider, so the refresh rebuilds
			// all of them.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WeerWidgetVorhersage.class)));
		} else {

            super.onReceive(context, intent);
		}
	}
	
	/**
	 * Converts a km/h string to a Beaufort number string by walking thresholds in order. A value
	 * that is not an integer makes parseInt throw, and the input is returned unchanged.
	 */
	public String WindSnelheid(String windsnelheidorig){

		try{
			int windsnelheidint = Integer.parseInt(windsnelheidorig);

			// Each step takes the first upper bound the speed is below: 20 km/h fails 5, 11 and
			// 19, passes 28, and gives "4"; a negative speed gives "1".
			if(windsnelheidint < 5){	// : 1
				windsnelheidorig = "1";
	      	} else {
	      		if(windsnelheidint < 11){	// : 2
					windsnelheidorig = "2";
				} else {
		      		if(windsnelheidint < 19){	// : 3
						windsnelheidorig = "3";
					} else {
						if(windsnelheidint < 28){	// : 4
							windsnelheidorig = "4";
						} else {
							if(windsnelheidint < 38){	// : 5
								windsnelheidorig = "5";
							} else {
								if(windsnelheidint < 49){	// : 6
									windsnelheidorig = "6";
								} else {
									if(windsnelheidint < 61){	// : 7
										windsnelheidorig = "7";
									} else {
										if(windsnelheidint < 74){	// : 8
											windsnelheidorig = "8";
										} else {
											if(windsnelheidint < 88){	// : 9
												windsnelheidorig = "9";
											} else {
												if(windsnelheidint < 102){	// : 10
													windsnelheidorig = "10";
												} else {
													if(windsnelheidint < 117){	// : 11
														windsnelheidorig = "11";
													} else {
														// Any value reaching this point is at least 117, so
														// this test always passes and gives "12".
														if(windsnelheidint > 116){	// : 12
															windsnelheidorig = "12";
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e){}
			
		return windsnelheidorig;
	}
	
	/**
	 * Maps a weather code string to a drawable name. The tests are separate ifs, but a matched
	 * code becomes a name that no later test matches, so at most one mapping applies; an unmatched
	 * code comes back unchanged.
	 */
	public String ImageSet(String code, Boolean hires){
		
		// The large icon set is always used, regardless of the hires setting
		if(true){
			
			if (code.equals("395") || code.equals("392") || code.equals("371") || code.equals("368") || code.equals("338") || code.equals("335") || code.equals("332") || code.equals("329") || code.equals("326") || code.equals("323") || code.equals("230") || code.equals("227") || code.equals("179")){
	        	code = "grote_iconen_sneeuw";
	        }
	        if (code.equals("386") || code.equals("353")  || code.equals("185") || code.equals("176") ){
	        	code = "grote_iconen_regen";
	        }
	        if (code.equals("389") || code.equals("359") || code.equals("356")){
	        	code = "grote_iconen_buien";
	        }
	        if (code.equals("260") || code.equals("248") || code.equals("143")){
	        	code = "grote_iconen_mist";
	        }
	        if (code.equals("200")){
	        	code = "grote_iconen_bliksem";
	        }
	        if (code.equals("122")|| code.equals("119")){
	        	code = "grote_iconen_bewolkt";
	        }
	        if (code.equals("116")){
	        	code = "grote_iconen_halfbewolkt";
	        }
	        if (code.equals("113")){
	        	code = "grote_iconen_zonnig";
	        }
	        if (code.equals("377") || code.equals("374") || code.equals("365") || code.equals("362") || code.equals("350") || code.equals("320") || code.equals("317") || code.equals("314") || code.equals("311") || code.equals("308") || code.equals("305") || code.equals("302") || code.equals("299") || code.equals("296") || code.equals("293") || code.equals("284") || code.equals("281") || code.equals("266") || code.equals("263") || code.equals("182")){
	        	code = "grote_iconen_hagel";
	        }
		} else {
			
			if (code.equals("395") || code.equals("392") || code.equals("371") || code.equals("368") || code.equals("338") || code.equals("335") || code.equals("332") || code.equals("329") || code.equals("326") || code.equals("323") || code.equals("230") || code.equals("227") || code.equals("179")){
	        	code = "sneeuw";
	        }
	        if (code.equals("386") || code.equals("353")  || code.equals("185") || code.equals("176") ){
	        	code = "regenicoon";
	        }
	        if (code.equals("389") || code.equals("359") || code.equals("356")){
	        	code = "buien";
	        }
	        if (code.equals("260") || code.equals("248") || code.equals("143")){
	        	code = "mist";
	        }
	        if (code.equals("200")){
	        	code = "bliksem";
	        }
	        if (code.equals("122")|| code.equals("119")){
	        	code = "bewolkt";
	        }
	        if (code.equals("116")){
	        	code = "halfbewolkt";
	        }
	        if (code.equals("113")){
	        	code = "zonnig";
	        }
	        if (code.equals("377") || code.equals("374") || code.equals("365") || code.equals("362") || code.equals("350") || code.equals("320") || code.equals("317") || code.equals("314") || code.equals("311") || code.equals("308") || code.equals("305") || code.equals("302") || code.equals("299") || code.equals("296") || code.equals("293") || code.equals("284") || code.equals("281") || code.equals("266") || code.equals("263") || code.equals("182")){
	        	code = "hagel";
	        }
	        
		}
		
        return code;
	}

	/**
	 * Chooses the coordinates and runs the fetch. A saved location wins when ZelfLocatieKiezen is
	 * on and eigenlat is set; otherwise the device location, or the field defaults, are used; any
	 * exception on that path falls back to fixed coordinates.
	 */
	public void UpdateLocatie(Context context){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        boolean eigenlocatie = settings.getBoolean("ZelfLocatieKiezen", false);
        String lat = settings.getString("eigenlat", null);
        String lon = settings.getString("eigenlon", null);
        
        String gpstxt;
        
        if( eigenlocatie == true && lat != null){
        	
        	gpstxt = "http://forecast-service.example/weer/de-vorhersage.php?lat=" + lat + "&long=" + lon;
            Log.i("gpstxt", gpstxt);
            
            connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            network_info = connMgr.getActiveNetworkInfo();

            // Without an active or connecting network no request is made and the widget keeps its
            // current content.
            if (network_info != null && network_info.isConnectedOrConnecting()) {
                blnNetworkAccess = true;
            }
            if (blnNetworkAccess){
            	UpdateJSON(context,gpstxt);
        	}
			
        } else {
        	try{
        	        // If canGetLocation is false, latitude and longitude keep their current field
        	        // values.
        	        appLocationManager = new AppLocationManager(context);
        	        if (appLocationManager.canGetLocation()) {
        	            latitude = appLocationManager.getLatitude();
        	            longitude = appLocationManager.getLongitude();
        	        }
        	        // Double to text, so 50.0957 becomes "50.0957" in the query string.
        	        String myLat = String.valueOf(latitude);
        	        String myLong = String.valueOf(longitude);
        	        gpstxt = "http://forecast-service.example/weer/de-vorhersage.php?lat=" + myLat + "&long=" + myLong;

        	        connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	        network_info = connMgr.getActiveNetworkInfo();

        	        if (network_info != null && network_info.isConnectedOrConnecting()) {
        	            blnNetworkAccess = true;
        	        }
        	        if (blnNetworkAccess){
        	        	UpdateJSON(context,gpstxt);
        	    	}
        	        // Runs after the fetch; an exception here still lands in the catch below,
        	        // which then fetches again with the fixed coordinates.
        	        appLocationManager.stopUsingGPS();
        	}catch (Exception e){

        		// Any exception on the location path ends up here, with fixed coordinates and the
        		// same network check before fetching.
        		gpstxt = "http://forecast-service.example/weer/de-vorhersage.php?lat=52.1109&long=5.1830";
        		
        		connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        		network_info = connMgr.getActiveNetworkInfo();

        		if (network_info != null && network_info.isConnectedOrConnecting()) {
        			blnNetworkAccess = true;
        		}
        		if (blnNetworkAccess){
        			UpdateJSON(context,gpstxt);
        		}

        		// Shown after the fallback fetch, whether that fetch ran or not.
        		Toast.makeText(context, R.string.t1, Toast.LENGTH_LONG).show();
        		}
        }
	}
	
	/**
	 * Reads the whole response body of the URL in its first argument as one string, for
	 * UpdateJSONTwee to parse.
	 */
	private class readJSONFeed extends AsyncTask<String, Void, String> {
		@Override
        protected String doInBackground(String... gpstxt) {
			StringBuilder stringBuilder = new StringBuilder();
	        try {
	            // Only the first argument is used; further arguments are ignored.
	            URL url = new URL(gpstxt[0]);
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setRequestProperty("User-Agent", "");
	            connection.setRequestMethod("POST");
	            connection.setDoInput(true);
	            connection.setConnectTimeout(5000);
	            connection.setReadTimeout(5000);
	            connection.connect();
	            InputStream inputStream = connection.getInputStream();
	            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
	            String line;
	            // Lines are joined without separators, which leaves JSON unchanged because line
	            // breaks there are only whitespace.
	            while ((line = rd.readLine()) != null) {
	            	stringBuilder.append(line);
	            }
	            rd.close();
	        } catch (IOException e) {
	           e.printStackTrace();
	        }
	        // On success this is the full body; on an IOException it is the part read so far,
	        // possibly empty.
	        return stringBuilder.toString();
		}
	}
}
