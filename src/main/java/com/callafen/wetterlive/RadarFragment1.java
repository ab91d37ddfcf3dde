/*
 * Shows one of three radar views in a WebView, chosen with three tab-like buttons. Each button
 * styles itself bold white and the other two normal gray. It loads its page through
 * DownloadFromWeb and commits its index (0, 1 or 2) under "Radarklik" in the default shared
 * preferences. setUserVisibleHint reads that index back whenever the fragment becomes visible and
 * replays the same styling and load, so the last choice is restored. Index 0 goes through
 * JuisteRadarTonen, which turns the stored region index into a page and shows a one-time tip
 * first. All methods rely on the fields that onCreateView sets.
 */
package com.callafen.wetterlive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

public class RadarFragment1 extends Fragment 
{
	/**
	 * Root view from onCreateView; DownloadFromWeb looks the WebView up in it again on every call.
	 */
	private View myFragmentView;
	private WebView site;
	/**
	 * Loading indicator, always toggled opposite to webviewcontainer: shown while a page loads,
	 * hidden again in onPageFinished.
	 */
	private LinearLayout progressiebalk;
	private LinearLayout webviewcontainer;
	/**
	 * prefs holds the button index, the region index and the tip flag; this one editor is shared
	 * by the three click handlers.
	 */
	SharedPreferences prefs; SharedPreferences.Editor editor; 
	Button mButton1; Button mButton2; Button mButton3;
    private TableLayout buttonbar_login;
   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
        
		try { 
	 		 // The masked size bits equal SCREENLAYOUT_SIZE_XLARGE only on extra-large screens.
	 		 boolean xlarge = ((getActivity().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			 String device = Build.DEVICE;
		     
		 // A match in this fixed list of Build.DEVICE names also picks the landscape layout, even
		 // on smaller screens; every other device gets the default layout, so both layouts need
		 // the ids looked up below.
		 if (xlarge || device.equals("GT-P6800") || device.equals("GT-P6810") || device.equals("SM-T310") || device.equals("SM-T211") || device.equals("ME371MG") || device.equals("lt01wifi") || device.equals("razorg") || device.equals("razor") || device.equals("manta") || device.equals("grouper")) {	
		    	 myFragmentView = inflater.inflate(R.layout.radarfragment1_landscape, container, false); }
		 else { myFragmentView = inflater.inflate(R.layout.radarfragment1, container, false);  }
		} catch (Exception e) { } 
       
		progressiebalk = (LinearLayout)myFragmentView.findViewById(R.id.progressiebalk); 
		webviewcontainer = (LinearLayout)myFragmentView.findViewById(R.id.webviewcontainer);
		buttonbar_login = (TableLayout)myFragmentView.findViewById(R.id.buttonbar_login);
		
		// Same preferences file that setUserVisibleHint and JuisteRadarTonen read, so an index
		// committed here is what they restore.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()); 
		editor = prefs.edit();
		
		 mButton1 = (Button) myFragmentView.findViewById(R.id.button1);
		 mButton2 = (Button) myFragmentView.findViewById(R.id.button2);
		 mButton3 = (Button) myFragmentView.findViewById(R.id.button3); 
		 // Button index 0: the page depends on the chosen region, so the load goes through
		 // JuisteRadarTonen, which may show the tip dialog first.
		 mButton1.setOnClickListener(new View.OnClickListener()  { 
		 public void onClick(View v)  {
			mButton1.setTypeface(null, Typeface.BOLD);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			
			mButton1.setTextColor(Color.WHITE);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			 
			JuisteRadarTonen();
			// commit writes synchronously, so the next visibility hint already reads 0 and takes
			// the same region path.
			editor.putInt("Radarklik", 0); editor.commit();
			 
			 }   });
		 // Button index 1 loads a single fixed page with no region lookup.
		 mButton2.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v)  { 
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.BOLD);
			mButton3.setTypeface(null, Typeface.NORMAL);
			
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.WHITE);
			mButton3.setTextColor(Color.GRAY);
			
			String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=Hiresradari";
		    DownloadFromWeb(image_URL);
		    
		    editor.putInt("Radarklik", 1); editor.commit(); 
		 }   });
		 
		 // Button index 2 loads the fixed HiresradarEuro page.
		 mButton3.setOnClickListener(new View.OnClickListener()  { 
			 public void onClick(View v)  {
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.BOLD);
			
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.WHITE);
			
			 String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarEuro";
			 DownloadFromWeb(image_URL);
			
			editor.putInt("Radarklik", 2); editor.commit();
			 }   });
		
	    // Starts as an empty page on black, so nothing shows until a button or the visibility hint
	    // triggers a load.
	    site = (WebView)myFragmentView.findViewById(R.id.WebView); 
	    site.setBackgroundColor(Color.parseColor("#000000"));
	    
	    site.loadData("", "text/html",  "UTF-8");
	    
	    ((HoofdActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));
		
		return myFragmentView;
	}
	
	/* Wenn der Fragment als sichtbar erkannt wird */
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    // The super call runs before the reload so the fragment's own visibility flag is current.
	    super.setUserVisibleHint(isVisibleToUser);
	    // Only becoming visible reloads; becoming hidden does nothing.
	    if (isVisibleToUser) { 
	    // If the hint arrives while prefs or the buttons are still null, the exception is caught
	    // and nothing is styled or loaded.
	    try {
	    	 // Defaults to 0 when nothing is stored, so a first visit shows the region view;
	    	 // values other than 0, 1 or 2 match no branch and leave the view as it is.
	    	 int radarklik = prefs.getInt("Radarklik", 0); 
    	 
        	if (radarklik == 0){ 
        	
        	mButton1.setTypeface(null, Typeface.BOLD);
        	mButton2.setTypeface(null, Typeface.NORMAL);
        	mButton3.setTypeface(null, Typeface.NORMAL);
		 
        	mButton1.setTextColor(Color.WHITE);
        	mButton2.setTextColor(Color.GRAY);
        	mButton3.setTextColor(Color.GRAY);
        		
        	// Same path as button 1, including the one-time tip check.
        	JuisteRadarTonen();
        		
        	}
        	
        	if (radarklik == 1){ 
            	
            	mButton1.setTypeface(null, Typeface.NORMAL);
            	mButton2.setTypeface(null, Typeface.BOLD);
            	mButton3.setTypeface(null, Typeface.NORMAL);
    		 
            	mButton1.setTextColor(Color.GRAY);
            	mButton2.setTextColor(Color.WHITE);
            	mButton3.setTextColor(Color.GRAY);
            		
            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=Hiresradari";
       		    DownloadFromWeb(image_URL);
            		
            	}
        	
        	if (radarklik == 2){ 
            	
            	mButton1.setTypeface(null, Typeface.NORMAL);
            	mButton2.setTypeface(null, Typeface.NORMAL);
            	mButton3.setTypeface(null, Typeface.BOLD);
    		 
            	mButton1.setTextColor(Color.GRAY);
            	mButton2.setTextColor(Color.GRAY);
            	mButton3.setTextColor(Color.WHITE);
            		
            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarEuro";
			    DownloadFromWeb(image_URL);
               
        		}
        	}catch (Exception e) {} 
	    } } 
	
	/**
	 * Sets up the WebView and starts loading ImageURL, which must be a complete page address.
	 * Caching is switched off three ways (clearCache, app cache off, LOAD_NO_CACHE), so each call
	 * fetches from the network. The container is hidden and the progress bar shown until
	 * onPageFinished swaps them back.
	 */
	public void DownloadFromWeb(String ImageURL) {
		 site = (WebView)myFragmentView.findViewById(R.id.WebView);
							
							// This plain client is replaced further down; the later
							// setWebViewClient is the one in effect when loadUrl runs.
							site.setWebViewClient(new WebViewClient());
							site.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
							site.getSettings().setJavaScriptEnabled(true);    
							// Pinch zoom stays on while the on-screen zoom buttons are hidden.
							site.getSettings().setBuiltInZoomControls(true);
							site.getSettings().setDisplayZoomControls(false);
							site.setVerticalScrollBarEnabled(false);
							site.clearCache(true);
							site.getSettings().setAppCacheEnabled(false);
							site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
							site.setHorizontalScrollBarEnabled(false);
							site.setBackgroundColor(Color.parseColor("#000000"));
							// The later call wins: colour 0 is fully transparent, so whatever lies
							// behind the WebView shows through.
							site.setBackgroundColor(0);
							// Overview mode with a wide viewport opens the page zoomed out to the
							// view width.
							site.getSettings().setLoadWithOverviewMode(true);
							site.getSettings().setUseWideViewPort(true);
							site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
							
							webviewcontainer.setVisibility(View.GONE);	
							progressiebalk.setVisibility(View.VISIBLE);  
							
							site.setWebViewClient(new WebViewClient() {
							    // Keeps link navigation inside this WebView; returning true marks
							    // the URL as handled here.
							    public boolean shouldOverrideUrlLoading(WebView view, String url) {
							        view.loadUrl(url);
							        return true;
							   
							    }
							    	// Also fires after the error notice is loaded, so the progress
							    	// bar is cleared after failed loads as well.
							    	public void onPageFinished(WebView view, String url) {
							    		try { 
										webviewcontainer.setVisibility(View.VISIBLE);
										progressiebalk.setVisibility(View.GONE); 
							    	} catch (Exception e) { }
							    }
							    
							    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							        super.onReceivedError(view,errorCode,description,failingUrl);
							    	
 							        // The '#' of the colour is written as %23 because loadData
 							        // treats its data as URL-encoded.
 							        String summary = "<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Keine Internetverbindung...</font></body></html>";
							        view.loadData(summary, "text/html", "UTF-8");
							        
							        try {
							        	// getActivity returns null once the fragment is detached;
							        	// the try keeps the Toast from throwing then.
							        	Toast.makeText(getActivity().getApplicationContext(), R.string.t2, Toast.LENGTH_LONG).show();
							        } catch (Exception e) { }
							    }
							});
							    
						    site.loadUrl(ImageURL);
						    site.clearCache(true);
     }
	
	public void onPause() {
		super.onPause(); 

	}

	/* Tonen des richtigen Radarbildes wo der Benutzer angegeben hat. */
	
	private void JuisteRadarTonen() {

		// Tip flag: 0 (the default) means not yet shown. It becomes 1 right after the dialog
		// opens, so the tip appears once per preferences file.
		int echteradartip = prefs.getInt("EchteRadartip", 0);
		
		// This local editor shadows the field, but both write to the same preferences.
		if (echteradartip == 0) { EchteRadarTipDialog(); SharedPreferences.Editor editor = prefs.edit();
								editor.putInt("EchteRadartip", 1); editor.commit(); }
		
		// Region index to page: 0 HiresradarBild, 1 NW, 2 NO, 3 W, 4 O, 5 M, 6 SW, 7 SO; for
		// example, 3 loads HiresradarW. Any other value loads nothing and leaves the WebView and
		// progress bar untouched.
		int selected = prefs.getInt("RegioVorhersageKeuze", 0); if (selected==0) {
			                                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarBild"; 
	                                                            	        DownloadFromWeb(image_URL);   }
	                                                       else { if (selected==1) {
	                                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarNW"; 
	                                                            	DownloadFromWeb(image_URL);                                 }
	                                                       else { if (selected==2) {
	                                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarNO";  
	                                                               DownloadFromWeb(image_URL);                                 }
	                                                       else { if (selected==3) {
            	                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarW"; 
            	                                            	DownloadFromWeb(image_URL);                                 }
            	                                            else { if (selected==4) {
            	                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarO"; 
            	                                            	DownloadFromWeb(image_URL);                                 }
            	                                            else { if (selected==5) {
            	                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarM"; 
            	                                            	DownloadFromWeb(image_URL);                                 }
                                                            else { if (selected==6) {
            	                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarSW"; 
            	                                            	DownloadFromWeb(image_URL);                                 }
                                                            else { if (selected==7) { 
                                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarSO"; 
                                                            	DownloadFromWeb(image_URL);                                 } } } } } } } }
	
		} 
	
	/* Tipp - Einmal wenn der Benutzer diese Fragment erstmals öffnet */
	
	public void EchteRadarTipDialog() {
		
		// The dialog only informs and its OK handler is empty. The caller commits the flag, so it
		// is set however the dialog is closed.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("Info"); 
		alertDialog.setMessage("Sie können jetzt auch Ihre Radar-Region wählen. Klicken Sie auf das Menü -> 'Radar- und Vorhersageregion'. \n\n(Diesen Tipp erscheint einmalig)");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) { } });
		alertDialog.show();
	    }
}
