/*
 * Same three-button radar screen as the other fragment, but the stored selection is restored
 * directly in onCreateView rather than on a visibility hint. Each button styles itself as
 * selected, loads its page through DownloadFromWeb and commits its index (0, 1 or 2) under
 * "Radarklik". onCreateView then reads that index and replays the matching styling and load, so
 * every new view opens on the last choice. Index 0 goes through JuisteRadarTonen, which turns the
 * stored region index into a page and shows a one-time tip the first time.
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

public class RadarFragment1geselecteerd extends Fragment 
{
	/**
	 * Root view; DownloadFromWeb looks the WebView up in it on every call.
	 */
	private View myFragmentView;
	private WebView site;
	/**
	 * Progress bar and WebView container, always switched as an opposite pair.
	 */
	private LinearLayout progressiebalk; private LinearLayout webviewcontainer;
	/**
	 * prefs holds the button index, region index and tip flag; the click handlers share this
	 * editor.
	 */
	SharedPreferences prefs; SharedPreferences.Editor editor;
	private TableLayout buttonbar_login;
	Button mButton1; Button mButton2; Button mButton3;
					
	
	@Override
	   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
	
		try { 
	 		 // Masked size bits equal SCREENLAYOUT_SIZE_XLARGE only on extra-large screens.
	 		 boolean xlarge = ((getActivity().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			 String device = Build.DEVICE;
		 // A listed Build.DEVICE name also picks the landscape layout; both layouts must define
		 // the ids used below.
		 if (xlarge || device.equals("GT-P6800") || device.equals("GT-P6810") || device.equals("SM-T310") || device.equals("SM-T211") || device.equals("ME371MG") || device.equals("lt01wifi") || device.equals("razorg") || device.equals("razor") || device.equals("manta") || device.equals("grouper")) {	
		    	 myFragmentView = inflater.inflate(R.layout.radarfragment1_landscape, container, false); }
		 else { myFragmentView = inflater.inflate(R.layout.radarfragment1, container, false);  }
		} catch (Exception e) { }	   
		
		progressiebalk = (LinearLayout)myFragmentView.findViewById(R.id.progressiebalk);
		webviewcontainer = (LinearLayout)myFragmentView.findViewById(R.id.webviewcontainer);
		buttonbar_login = (TableLayout)myFragmentView.findViewById(R.id.buttonbar_login);
		
		// Same file that JuisteRadarTonen and the restore step below read.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()); 
		editor = prefs.edit();
		
		 mButton1 = (Button) myFragmentView.findViewById(R.id.button1);
		 mButton2 = (Button) myFragmentView.findViewById(R.id.button2);
		 mButton3 = (Button) myFragmentView.findViewById(R.id.button3);
		 
		 // Index 0: the page depends on the stored region, so JuisteRadarTonen picks it and may
		 // show the tip first.
		 mButton1.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			mButton1.setTypeface(null, Typeface.BOLD);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			
			mButton1.setTextColor(Color.WHITE);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			
			JuisteRadarTonen();
			
			// Committed after the load starts; the next onCreateView restores this choice.
			editor.putInt("Radarklik", 0); editor.commit();
			 }   });
		 
		 // Index 1: one fixed page, no region lookup.
		 mButton2.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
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
		 
		 // Index 2: fixed HiresradarEuro page.
		 mButton3.setOnClickListener(new View.OnClickListener() { 
		 public void onClick(View v) {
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
		 
		 	 // The restore only styles and loads; it does not call the listeners, so nothing is
		 	 // written back. With nothing stored it defaults to 0; any value other than 0, 1 or 2
		 	 // loads nothing.
		 	 int radarklik = prefs.getInt("Radarklik", 0); if (radarklik == 0){ 
		        	
		        	mButton1.setTypeface(null, Typeface.BOLD);
		        	mButton2.setTypeface(null, Typeface.NORMAL);
		        	mButton3.setTypeface(null, Typeface.NORMAL);
				 
		        	mButton1.setTextColor(Color.WHITE);
		        	mButton2.setTextColor(Color.GRAY);
		        	mButton3.setTextColor(Color.GRAY);
		        		
		        	// May open the tip dialog while the view is still being created.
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
	    ((HoofdActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));
        
	    // Returned with a load already started by the restore step, since no empty placeholder
	    // page is set.
	    return myFragmentView;	
	}
	
	
	/**
	 * Sets up the WebView and loads ImageURL, a complete page address. The cache is cleared and
	 * disabled so each load goes to the network. The content is hidden and the progress bar shown
	 * until onPageFinished reverses them.
	 */
	public void DownloadFromWeb(String ImageURL) {
		 site = (WebView)myFragmentView.findViewById(R.id.WebView);
				
				// Replaced by the client set further down before loadUrl runs.
				site.setWebViewClient(new WebViewClient());
				site.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				site.getSettings().setJavaScriptEnabled(true);    
				site.getSettings().setBuiltInZoomControls(true);
				site.getSettings().setDisplayZoomControls(false);
				
				site.setVerticalScrollBarEnabled(false);
				site.clearCache(true);
				site.getSettings().setAppCacheEnabled(false);
				site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				site.setHorizontalScrollBarEnabled(false);
				site.setBackgroundColor(Color.parseColor("#000000"));
				
				// Colour 0 is transparent and overrides the black set just above.
				site.setBackgroundColor(0);
				// Wide viewport plus overview mode opens the page zoomed out to the view width.
				site.getSettings().setLoadWithOverviewMode(true);
				site.getSettings().setUseWideViewPort(true);
				site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
				
				webviewcontainer.setVisibility(View.GONE);
				progressiebalk.setVisibility(View.VISIBLE); 
				
				site.setWebViewClient(new WebViewClient() {
				    // Links open inside this WebView; returning true marks them as handled.
				    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				        view.loadUrl(url);
				        return true;
				        
				    }
				    	// Also runs after the error notice loads, so the progress bar always goes
				    	// away.
				    	public void onPageFinished(WebView view, String url) {
				    		try {
							webviewcontainer.setVisibility(View.VISIBLE);
				       		progressiebalk.setVisibility(View.GONE); 
				    		} catch (Exception e) { }
				    	}
				    	
				    	 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						        super.onReceivedError(view,errorCode,description,failingUrl);
						    	
					        // %23 encodes the '#' of the colour, since loadData reads its data as
					        // URL-encoded.
					        String summary = "<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Keine Internetverbindung...</font></body></html>";
					        view.loadData(summary, "text/html", "UTF-8");
					        
					        try {
					        	// The try covers getActivity being null after detachment.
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

	private void JuisteRadarTonen() {
		 
		// Flag 0, the default, means the tip is still due; it is set to 1 right after the dialog
		// shows.
		int echteradartip = prefs.getInt("EchteRadartip", 0);
		
		// The local editor shadows the field; both edit the same preferences.
		if (echteradartip == 0) { EchteRadarTipDialog(); SharedPreferences.Editor editor = prefs.edit();
									editor.putInt("EchteRadartip", 1); editor.commit(); }
		
	// Region index to page: 0 HiresradarBild, 1 NW, 2 NO, 3 W, 4 O, 5 M, 6 SW, 7 SO; for example,
	// 6 loads HiresradarSW. Other values load nothing.
	int selected = prefs.getInt("RegioVorhersageKeuze", 0); if (selected==0) {
		                                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarBild"; 
                                                            	        DownloadFromWeb(image_URL);   }
                                                       else { if (selected==1) {
                                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarNW"; 
                                                            	DownloadFromWeb(image_URL);                                 }
                                                       else { if (selected==2) {
                                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarNO"; 
                                                               DownloadFromWeb(image_URL);                                  }
                                                       else { if (selected==3) {
        	                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarW"; 
        	                                            	DownloadFromWeb(image_URL);                                  }
        	                                            else { if (selected==4) {
        	                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarO"; 
        	                                            	DownloadFromWeb(image_URL);                                  }
        	                                            else { if (selected==5) {
        	                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarM"; 
        	                                            	DownloadFromWeb(image_URL);                                  }
                                                        else { if (selected==6) {
        	                                            	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarSW"; 
        	                                            	DownloadFromWeb(image_URL);                                  }
                                                        else { if (selected==7) { 
                                                        	String image_URL = "http://radar.example/weer/de-weerimg.php?pagina=HiresradarSO"; 
                                                        	DownloadFromWeb(image_URL);                                  } } } } } } } }
	
		} 
	
	/**
	 * Informational only: OK just closes it, and the caller records that it was shown.
	 */
	public void EchteRadarTipDialog() {
		
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("Info"); 
		alertDialog.setMessage("Sie können jetzt auch Ihre Radar-Region wählen. Klicken Sie auf das Menü -> 'Radar- und Vorhersageregion'. \n\n(Diesen Tipp erscheint einmalig)");
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) { } });
		alertDialog.show();
	    }
}
