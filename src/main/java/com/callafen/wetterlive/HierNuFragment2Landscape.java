/*
 * Shows live weather for one place in a landscape layout. onCreateView inflates a large or normal
 * layout, hides the content behind a progress bar, loads an ad unless the "gekocht" preference is
 * set, wires two buttons to HoofdActivity, and calls ToonJSON. ToonJSON picks coordinates from
 * preferences, the last known location or a fixed fallback, and starts readJSONAsync. That task
 * reads the server response into a string on a background thread and hands it to UpdateJSONTwee,
 * which fills the views and then swaps the progress bar for the content. myFragmentView,
 * meisterscroll and progressiebalk are set in onCreateView and must exist before the task
 * finishes.
 */
package com.callafen.wetterlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class HierNuFragment2Landscape extends Fragment {
	/**
	 * Assigned in onCreateView and read again in onDestroy and onPause, where the reads are
	 * wrapped in try/catch.
	 */
	SharedPreferences prefs;
	/**
	 * The field is what onDestroy destroys; the ad request in onCreateView goes through a local
	 * variable that finds the same view by the same id.
	 */
	AdView adView;
	private View myFragmentView;
	LocationManager mlocManager;
    LocationListener mlocListener;
    private LinearLayout progressiebalk;
	private ScrollView meisterscroll;
	private ScrollView verwscroll;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{   	
	// The masked screenLayout bits are compared to the XLARGE size class, so large or smaller
	// screens give false here.
	try
	{boolean xlarge = ((getActivity().getApplicationContext().getResources().getConfiguration().screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    // Einige Tablets melden kein xlarge, daher zusätzlich über den Gerätenamen zuweisen
	String device = Build.DEVICE;
	// Either the size check or any one device-name match selects the "groot" layout; every other
	// device gets the normal landscape layout.
	if(xlarge || device.equals("GT-P6810") || device.equals("GT-P6800") || device.equals("ME371MG") || device.equals("lt01wifi") || device.equals("razorg") || device.equals("razor") || device.equals("manta") || device.equals("grouper") || device.equals("SM-T310") || device.equals("SM-T211"))
	{ 
		myFragmentView = inflater.inflate(R.layout.hiernufragment2_landscape_groot, container, false); 
	}
	else 
	{ 
		myFragmentView = inflater.inflate(R.layout.hiernufragment2_landscape, container, false); 
	}
	}
	catch (Exception e){}
	
	prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	adView = (AdView) myFragmentView.findViewById(R.id.adView);
	progressiebalk = (LinearLayout) myFragmentView.findViewById(R.id.progressiebalk);
	meisterscroll = (ScrollView) myFragmentView.findViewById(R.id.meisterscroll);
	
	// The content stays hidden until UpdateJSONTwee finishes, which reverses both visibilities at
	// its end whether parsing succeeded or not.
	meisterscroll.setVisibility(View.GONE);
	progressiebalk.setVisibility(View.VISIBLE);
	
	
	// A missing "gekocht" key reads as false, so ads are requested by default.
	boolean gekocht = prefs.getBoolean("gekocht", false);
	if(gekocht == false)
	{
		AdView adView = (AdView) myFragmentView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	else
    { RelativeLayout adrow = (RelativeLayout) myFragmentView.findViewById(R.id.adrow);
      // When the flag is true, the whole ad row is hidden and no request is made, which is why
      // onDestroy destroys the AdView only when the flag is false.
      adrow.setVisibility(View.GONE);
    }
	
	// Both button handlers cast the host activity to HoofdActivity, so this fragment only works
	// inside that activity.
	Button mButton1= (Button)myFragmentView.findViewById(R.id.buttonverw);
	mButton1.setOnClickListener(new View.OnClickListener() 
	{
	    @Override
	    public void onClick(View v) 
	    {
	    	((HoofdActivity)getActivity()).SchakelnaarVerwachting();    
	    }
	});
	
	Button mButton2= (Button)myFragmentView.findViewById(R.id.buttonalarm);
	mButton2.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v) 
	    {
	    	((HoofdActivity)getActivity()).SchakelnaarAlarm();
	    }
    });
	
	// Runs on every view creation, so each rotation or re-creation starts a new network load.
	ToonJSON();
	return myFragmentView;
	}
	
	@Override
	public void onDestroy() 
	{
	  super.onDestroy();
	  // Rereads the flag so that only an AdView that actually loaded an ad is destroyed.
	  try{boolean gekocht = prefs.getBoolean("gekocht", false);
	  if(gekocht == false)
    	{if (adView != null){adView.destroy();}} }
      catch (Exception e){}
	  }
	  

	@Override
	public void onPause() {
	  super.onPause();
	  try{
	  prefs.getBoolean("gekocht", false);
	  }
	  catch (Exception e){}
	  }
	
	@Override
	public void onResume() {
	  super.onResume();
	}
	
	//liest die Wetterdaten
	public void ToonJSON()
	{
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
	  // When true, the coordinates saved in preferences are used and no location provider is
	  // touched.
	  boolean eigenlocatie = prefs.getBoolean("ZelfLocatieKiezen", false);
	  final String eigenlat = prefs.getString("eigenlat", null);
	  String eigenlon = prefs.getString("eigenlon", null);
	  	
	   if(eigenlocatie)
	   { //Position über Einstellungen
		 // Coordinates are inserted exactly as stored; if either is unset, Java string
		 // concatenation inserts the text null.
		 String gpstxt = "http://wetterdaten.example/weer/json-liveweer-de.php?v=2&vh=ja&lat="+eigenlat +"&long=" + eigenlon;
		 new readJSONAsync().execute(gpstxt);
	   }
	   else
	   { //aktuelle Position
	   try{
	     mlocManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	     mlocListener = new MyLocationListener();
	     // Registering listeners lets the providers refresh their cached fix; the coordinates
	     // themselves come from getLastKnownLocation below, because the listener stores nothing.
	     mlocManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mlocListener);
         // Network updates at most every 100*60*1000 = 6,000,000 ms (100 minutes) and after 50,000
         // m of movement.
         mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 100*60*1000,50000, mlocListener);
         // If no network fix is cached this returns null, getTime then throws, and control falls
         // to the fixed-coordinate fallback in the catch block.
         Location currentLocation = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
         
         // Alter der letzten Netzwerk-Position; ist sie älter als eine Stunde, passive Position verwenden
         long lasVerz =  System.currentTimeMillis() - currentLocation.getTime();         
         // Example: a fix taken 90 minutes ago gives 5,400,000 ms, which is more than 3,600,000,
         // so the passive provider's fix is used instead, even if it is older.
         if(lasVerz>60*60*1000){currentLocation = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);}         
         String myLat = String.valueOf(currentLocation.getLatitude());
         String myLong = String.valueOf(currentLocation.getLongitude());  	         
         String gpstxt = "http://wetterdaten.example/weer/json-liveweer-de.php?v=2&vh=ja&lat="+myLat +"&long=" + myLong;
         new readJSONAsync().execute(gpstxt);
             
         // Updates are removed right after the one-shot read, so the listener is only registered
         // briefly.
         mlocManager.removeUpdates(mlocListener);
            }catch (Exception e)
            {  
            try
            {	
            // Fallback request with fixed coordinates, used whenever anything in the location path
            // throws.
            String gpstxt = "http://wetterdaten.example/weer/json-liveweer-de.php?v=2&vh=ja&lat=50.099&long=8.756";
 	        new readJSONAsync().execute(gpstxt);
 	        // The request has already started before this call; if removeUpdates throws, for
 	        // example because mlocManager was never set, the toast is skipped.
 	        mlocManager.removeUpdates(mlocListener);
 	        Toast.makeText(getActivity().getApplicationContext(), R.string.t1, Toast.LENGTH_LONG).show();     
            }catch (Exception xy){} 
            }    
        }
	 }
	 
	//zeigt die Wetterdaten im Layout an
	private void UpdateJSONTwee(String readWetterFeed)
	{	try 
	    {
		// The response must be a JSON array; the loop reads only element 0. An empty array or a
		// non-JSON string such as "" throws here and goes to the catch block.
		JSONArray jsonArray = new JSONArray(readWetterFeed);
		for (int i = 0; i <1; i++) 
		{ 
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			String stadt = jsonObject.getString("plaats");
			TextView text;
			// An empty "plaats" leaves both the place name and the activity title unchanged.
			if(!stadt.equals(""))
			{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());  
			boolean eigenlocatie = prefs.getBoolean("ZelfLocatieKiezen", false);
			String lat = prefs.getString("eigenlat", null);
			
            String loc = prefs.getString("eigenloc", null);
			  
			// The stored display name "eigenloc" replaces the server's place name only when own
			// location is chosen and a latitude is saved.
			if(eigenlocatie && lat != null)
			{
			 	TextView text1 = (TextView) myFragmentView.findViewById(R.id.plaatsnaam);
			    text1.setText(loc);
		    }
			else
			{
			 	text = (TextView) myFragmentView.findViewById(R.id.plaatsnaam);
			    text.setText(stadt);	
			} 
			((HoofdActivity)getActivity()).ZetTitel(getResources().getString(R.string.app_name));
			}
			text = (TextView) myFragmentView.findViewById(R.id.samenv);
			String samenv = jsonObject.getString("samenv");
			try{
				int samenvlen = samenv.length();
				// Summaries longer than 18 characters get text size 24; shorter ones keep whatever
				// size the view already has, including 24 from an earlier load.
				if(samenvlen > 18)
				{	
					text.setTextSize(24);
					text.setText(samenv);
				}
				else
				{ text.setText(samenv);}
			}catch(Exception s){}
			
			
		    TextView text1 = (TextView) myFragmentView.findViewById(R.id.temp);
		    String temp = jsonObject.getString("temp");
		    text1.setText(temp+" "+'\u00B0'+"C");
		    String windr = jsonObject.getString("windr");
				    
		    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());  
		    // The unit switch is a string "0" to "3" (Beaufort, knots, km/h, m/s); any other value
		    // leaves the wind text as it was.
		    String windschakelaar = (prefs.getString("windschakelaar", "0"));
            TextView text2 = (TextView) myFragmentView.findViewById(R.id.winds);
	        
			if(windschakelaar.equals("0"))
            {String winds = jsonObject.getString("winds");
            text2.setText("  |  Wind: "+winds + " bft ");}
            if(windschakelaar.equals("1"))
            {String winds = jsonObject.getString("windk");
            text2.setText(" | Wind: "+winds + " knt");}
            if(windschakelaar.equals("2"))
            { try{Double windsd = Double.parseDouble(jsonObject.getString("windkmh"));
            // "%1$.0f" rounds to whole units, e.g. a windkmh of "12.6" becomes "13"; a non-numeric
            // value is caught and the text is left unchanged.
            String winds = String.format("%1$.0f", windsd);
            text2.setText(" | Wind "+winds + " km/h");}catch (Exception r){}}
            if(windschakelaar.equals("3"))
            { try{Double windsd = Double.parseDouble(jsonObject.getString("windms"));
            String winds = String.format("%1$.0f", windsd);
            text2.setText(" | Wind: "+winds + " m/s");}catch (Exception r){}}
		    
		    TextView text3 = (TextView) myFragmentView.findViewById(R.id.gtemp);
		    text3.setVisibility(TextView.VISIBLE);
		    String gtemp = jsonObject.getString("gtemp");
		    text3.setText("Gefühlte T. "+gtemp+" "+'\u00B0'+"C");
		    
		    TextView text4 = (TextView) myFragmentView.findViewById(R.id.lv);
		    String lv = jsonObject.getString("lv");
		    text4.setText("Luftfeuchtigkeit: "+lv);
		    
		    String alarm = jsonObject.getString("alarm");
            // A warning shows the alarm button every time, but the dialog only once, because the
            // "alarmdialoog" flag is committed to preferences and never cleared here.
            if(alarm.equals("1"))
            { 	 
            	 Button buttonalarm = (Button) myFragmentView.findViewById(R.id.buttonalarm);
                 buttonalarm.setText("Warnung");
                 buttonalarm.setVisibility(View.VISIBLE); 
     		     boolean alarmdialoog = prefs.getBoolean("alarmdialoog", false);
            	 if(!alarmdialoog)
                 {	  
                      ((HoofdActivity)getActivity()).AlarmDialog();
                     //setze Flag auf true
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("alarmdialoog", true);
                    editor.commit(); 
                 } 
              }
            TextView text5 = (TextView) myFragmentView.findViewById(R.id.verw);
            String verw = jsonObject.getString("verw");
            text5.setText(verw);
            Button buttonverw = (Button) myFragmentView.findViewById(R.id.buttonverw);
            buttonverw.setText("Mehr lesen...");
            
            // Icon names are the server's code with a prefix; getIdentifier returns 0 when no
            // drawable has that name.
            String afbeelding = "grote_iconen_"+jsonObject.getString("image");
            int id = getResources().getIdentifier(afbeelding, "drawable",  getActivity().getApplicationContext().getPackageName());
            ImageView view = (ImageView) myFragmentView.findViewById(R.id.imagelive);
            view.setImageResource(id);

            TextView text6 = (TextView) myFragmentView.findViewById(R.id.d1t);
            String d1tmax = jsonObject.getString("d1tmax");
            String d1tmin = jsonObject.getString("d1tmin");
            text6.setText(d1tmin+" / "+d1tmax+" "+'\u00B0'+"C");
                        
            TextView text7 = (TextView) myFragmentView.findViewById(R.id.d1w);
            String d1windk = jsonObject.getString("d1windk");
            // Lowercased first so the checks below ignore case; e.g. "ZW" becomes "zw" and is
            // shown as "SW". Codes not listed are shown in lowercase.
            String d1windr = jsonObject.getString("d1windr").toLowerCase();
          //Nord, Nordost, Ost, Suedost, Sued, Südwest, West und Nordwest..
            if(d1windr.equals("zw")){d1windr = "SW";}
            if(d1windr.equals("nw")){d1windr = "NW";}
            if(d1windr.equals("zo")){d1windr = "SO";}
            if(d1windr.equals("no")){d1windr = "NO";}
            if(d1windr.equals("n")){d1windr = "Nord";}
            if(d1windr.equals("z")){d1windr = "Süd";}
            if(d1windr.equals("w")){d1windr = "West";}
            if(d1windr.equals("o")){d1windr = "Ost";}
            text7.setText(d1windk+" bft  "+d1windr);
                       
            afbeelding = "grote_iconen_"+jsonObject.getString("d1weer");
            id = getResources().getIdentifier(afbeelding, "drawable",  getActivity().getApplicationContext().getPackageName());
            ImageView view2 = (ImageView) myFragmentView.findViewById(R.id.imagemorgen);
            view2.setImageResource(id);

            TextView text8 = (TextView) myFragmentView.findViewById(R.id.d2t);
            String d2tmax = jsonObject.getString("d2tmax");
            String d2tmin = jsonObject.getString("d2tmin");
            text8.setText(d2tmin+" / "+d2tmax+" "+'\u00B0'+"C");

            TextView text9 = (TextView) myFragmentView.findViewById(R.id.d2w);
            String d2windk = jsonObject.getString("d2windk");
            String d2windr = jsonObject.getString("d2windr").toLowerCase();
            if(d2windr.equals("zw")){d2windr = "SW";}
            if(d2windr.equals("nw")){d2windr = "NW";}
            if(d2windr.equals("zo")){d2windr = "SO";}
            if(d2windr.equals("no")){d2windr = "NO";}
            if(d2windr.equals("n")){d2windr = "Nord";}
            if(d2windr.equals("z")){d2windr = "Süd";}
            if(d2windr.equals("w")){d2windr = "West";}
            if(d2windr.equals("o")){d2windr = "Ost";}
            text9.setText(d2windk+" bft  "+d2windr);
            
            afbeelding = "grote_iconen_"+jsonObject.getString("d2weer");
            id = getResources().getIdentifier(afbeelding, "drawable",  getActivity().getApplicationContext().getPackageName());
            ImageView view3 = (ImageView) myFragmentView.findViewById(R.id.imageovermorgen);
            view3.setImageResource(id);
                
            //Windrichtung bearbeiten
            String windrichting = windr.toLowerCase();
            if(windrichting.equals("ssw") || windrichting.equals("sw")){windrichting = "zw";}
            if(windrichting.equals("nnw") || windrichting.equals("nw")){windrichting = "nw";}
            if(windrichting.equals("sso") || windrichting.equals("so")){windrichting = "zo";}
            if(windrichting.equals("nno") || windrichting.equals("no")){windrichting = "no";}
            if(windrichting.equals("nord") || windrichting.equals("-")){windrichting = "n";}
            if(windrichting.equals("sud")){windrichting = "z";}
            if(windrichting.equals("west")){windrichting = "w";}
            if(windrichting.equals("ost")){windrichting = "o";}
                
            int id2 = getResources().getIdentifier(windrichting, "drawable",  getActivity().getApplicationContext().getPackageName());
            ImageView windview = (ImageView) myFragmentView.findViewById(R.id.windview);
            windview.setImageResource(id2);
		     }
	        }       
		    catch (Exception e) 
	        {
				// A failure stops the remaining views from being filled, but the lines after the
				// catch still reveal the content, so partly filled data can be shown.
				e.printStackTrace();
			}
		
		meisterscroll.setVisibility(View.VISIBLE);
		progressiebalk.setVisibility(View.GONE);			
		}
	
	/**
	 * onLocationChanged reads the coordinates but keeps nothing, so a location update has no
	 * effect on what is shown.
	 */
	public class MyLocationListener implements LocationListener   
	{
    public void onLocationChanged(Location loc) {
        loc.getLatitude();
        loc.getLongitude();
	}
    
	private void setCurrentLocation(Location loc) {

		}
	
	public void onProviderDisabled(String provider) {}

	public void onProviderEnabled(String provider) {

		}

	public void onStatusChanged(String provider, int status,
			Bundle extras) {
	}
}
	/**
	 * doInBackground runs on a worker thread; onPostExecute runs on the UI thread, where touching
	 * the views is allowed.
	 */
	private class readJSONAsync extends AsyncTask <String, Void, String>
    {
	@Override
	protected void onPreExecute() {}

	@Override
	protected String doInBackground(String... URL) 
	{
		// The response is read in chunks of up to 1000 characters and appended to s.
		int BUFFER_SIZE = 1000;
		String s = "" , readString ="";
		InputStream in ;
		// If opening the connection throws IOException, an empty string is returned, which fails
		// JSON parsing in UpdateJSONTwee.
		try{ in = Globals.OpenHttpConnection(URL[0]);}
		catch(IOException e1){
			return s;}
		try {			
			InputStreamReader isr = new InputStreamReader(in);
			char[] inputBuffer = new char[BUFFER_SIZE];
			try 
			{
		    int charRead;		    
		    // read returns -1 at end of stream, so the loop stops there; the condition also stops
		    // on a 0-length read.
		    while ((charRead = isr.read(inputBuffer)) > 0)
				{ 
		     readString = String.copyValueOf(inputBuffer, 0, charRead);
		    s += readString;
		    inputBuffer = new char[BUFFER_SIZE];
			}
		    in.close();
			}
			    catch (IOException e) {s = ""; in.close();}
		} catch(Exception s2){
		// Any other failure, such as a null stream, returns a fixed message; it is not JSON, so
		// parsing fails and only the progress bar is swapped out.
		s = "Geen tekst beschikbaar (Internetverbinding?)";
		}
			return s;
	}
		
	@Override
	protected void onPostExecute(String result) 
	{		
		// Hands the raw text, or "" or the fixed message, to UpdateJSONTwee, which parses it and
		// then reveals the content view.
		UpdateJSONTwee(result);
	}
	}
}
