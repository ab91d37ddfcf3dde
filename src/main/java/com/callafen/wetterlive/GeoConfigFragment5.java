/*
 * Lets the user switch between automatic and self-chosen location and, when self-chosen, search
 * place names with the platform Geocoder or pick one of five remembered places. onCreateView picks
 * a layout and wires the search button and toggle, then ToggleButtonGoedZetten restores the saved
 * toggle state from default SharedPreferences. A search runs in the background. Picking a result
 * or a history row writes eigenlat, eigenlon and eigenloc, and a pick from the search also pushes
 * the place onto a five-slot history (eigenlat0..4 and siblings). Choosing a place or switching
 * the toggle off asks the host, which must be a HoofdActivity, to close the chooser.
 */
package com.callafen.wetterlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.util.List;

public class GeoConfigFragment5 extends Fragment {
	
	/**
	 * Root view from onCreateView; every later view lookup goes through it, so no other method
	 * works before onCreateView has run.
	 */
	private View myFragmentView;

	Geocoder mijnGeocoder;
	/**
	 * Upper bound handed to getFromLocationName, so the result list shows at most four addresses.
	 */
	static final int MAX_RESULT=4;
	private ToggleButton toggleButton;
	TextView instellen,eerdergekozen;
	Button searchButton;
	EditText searchText;
	TableLayout buttonbar_login;
	ListView listview2, listviewResult;
	LocationManager mlocManager;
	LocationListener mlocListener;
	ArrayAdapter<String> adapter;
	TextView listResult;
	LinearLayout listviewcontainer ;
	
	private LayoutInflater mInflater;
	  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Boolean to define the landscape display
		
		try {
			// The landscape layout is used only for devices counted as tablets: an xlarge screen,
			// a diagonal strictly between 7 and 10 inches, or one of the listed device codes.
			// Example: a phone with a 5.5 inch diagonal and a normal screen size gets
			// geoconfigfragment5 in either orientation.
			boolean xlarge = ( (getActivity().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) 
	                == Configuration.SCREENLAYOUT_SIZE_XLARGE);								
			String device = android.os.Build.DEVICE;		
			double tabletSize=tabletSize();	
			if (!
				 ( (xlarge==true) || (tabletSize>7 && tabletSize<10) || device.equals("GT-P6800") || device.equals("GT-P6810") || device.equals("SM-T310") || device.equals("SM-T211")    
			        || device.equals("ME371MG")  || device.equals("lt01wifi")  || device.equals("razorg")  || device.equals("razor")
					|| device.equals("manta")  || device.equals("grouper") ) 	
				)
			{	
				myFragmentView = inflater.inflate(R.layout.geoconfigfragment5, container, false);
			}
			else
			{							
				// detect the screen orientation
			    if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) 
			    {		
			    	myFragmentView = inflater.inflate(R.layout.geoconfigfragment5_landscape, container, false);
			    }
			    else
			    {
			    	myFragmentView = inflater.inflate(R.layout.geoconfigfragment5, container, false);    	
			    }
			 
			}
		}
		catch (Exception ex5)
		{
			
		}	
		// Each view below comes from the layout just inflated, so both layouts must contain all of
		// these ids.
		mijnGeocoder = new Geocoder(getActivity());		
		instellen = (TextView) myFragmentView.findViewById(R.id.instellen);			
		eerdergekozen = (TextView) myFragmentView.findViewById(R.id.eerdergekozen);
		eerdergekozen.setVisibility(View.GONE);		
		searchText = (EditText) myFragmentView.findViewById(R.id.searchtext);
		searchButton = (Button) myFragmentView.findViewById(R.id.searchbutton);
		buttonbar_login = (TableLayout) myFragmentView.findViewById(R.id.buttonbar_login);
		listview2 = (ListView) myFragmentView.findViewById(R.id.listview2);
		searchButton.setBackgroundResource(android.R.color.transparent);
		listviewcontainer= (LinearLayout) myFragmentView.findViewById(R.id.listviewcontainer);
		
		// On versions before Honeycomb the button text is also shrunk to size 12.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			searchButton.setBackgroundResource(android.R.color.transparent);			
			searchButton.setTextSize(12);	
	    }			

		searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {				
				// The keyboard is hidden first so it does not cover the result list; the raw text,
				// even when empty, goes straight to the search.
				InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);		
				String searchString = searchText.getText().toString();
				searchFromLocationName(searchString);		
            }
        });	
		
		// bepaal de status van de togglebutton
		toggleButton = (ToggleButton) myFragmentView.findViewById(R.id.togglebutton);
		// clickevent van de togglebutton
		toggleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onToggleClicked(v);
			}
		});		
		
		// Runs last because it reads the search, button bar, list container and label fields
		// assigned above.
		ToggleButtonGoedZetten();		
		 
		return myFragmentView ;
	}
	
		/**
		 * Matches the toggle and the search controls to the saved ZelfLocatieKiezen flag, which
		 * defaults to false, so on first use all search controls start hidden. When the flag is
		 * set, it also loads the saved history into listview2.
		 */
		public void ToggleButtonGoedZetten()
		{	
			// Bepaal of de locatie manueel wordt gekozen
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
 			boolean eigenlocatie= app_preferences.getBoolean("ZelfLocatieKiezen", false); 
 			
 			searchText = (EditText) myFragmentView.findViewById(R.id.searchtext);
 			// set toggle button
			toggleButton = (ToggleButton) myFragmentView.findViewById(R.id.togglebutton);
			if (eigenlocatie==true)
			{
				// zet de tekst op aan
				toggleButton.setChecked(true);
				toggleButton.setText("Selbst");
				searchText.setVisibility(View.VISIBLE);
				searchButton.setVisibility(View.VISIBLE);								
				buttonbar_login.setVisibility(View.VISIBLE);
				listviewcontainer.setVisibility(View.VISIBLE);
				eerdergekozen.setVisibility(View.VISIBLE);
				ToonListView();		
			}
			else
			{
				searchText.setVisibility(View.GONE);
				searchButton.setVisibility(View.GONE);
				buttonbar_login.setVisibility(View.GONE);
				listviewcontainer.setVisibility(View.GONE);		
				eerdergekozen.setVisibility(View.GONE);
			}

	    	// The two literals are equal, so instellen is hidden on every call.
	    	if (("alles").equals("alles"))
	    	{
	    		instellen.setVisibility(View.GONE);
	    	}	
		}
  
  private void searchFromLocationName(final String name) {
		// The Geocoder asks a server, so the search runs off the main thread; its answer, the
		// places or the IOException, is shown back on it.
		new AsyncTask<Void, Void, Object>() {
		@Override
		protected Object doInBackground(Void... geen) {
			try {
				// Returns a possibly empty list; an IOException is returned rather than thrown so
				// onPostExecute can tell it apart from a result.
				return mijnGeocoder.getFromLocationName(name, MAX_RESULT);
			} catch (IOException e) {
				return e;
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object antwoord) {
		if (getActivity() == null) {
			return; // the chooser was closed meanwhile
		}
		try {
			// Rethrowing sends a lookup failure down the same catch path that shows the t10 and t7
			// messages.
			if (antwoord instanceof IOException) {
				throw (IOException) antwoord;
			}
			List<Address> result = (List<Address>) antwoord;
			
			// A null or empty result only shows t13 and leaves any earlier result list in place.
			if( result == null || result.isEmpty()) {
				Toast.makeText(getActivity().getApplicationContext(), R.string.t13, Toast.LENGTH_LONG).show(); 
			}
			else{						
				Toast.makeText(getActivity().getApplicationContext(), R.string.t12, Toast.LENGTH_LONG).show(); 
				listviewResult = (ListView) myFragmentView.findViewById(R.id.listview1);
				MyArrayAdapter adapter = new MyArrayAdapter(getActivity().getApplicationContext(), 
					android.R.layout.simple_list_item_1, result);	
				listviewResult.setAdapter(adapter);
		        listviewResult.setClickable(true);	
				listviewResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {									
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
									double lat = ((Address) adapterView.getItemAtPosition(position)).getLatitude();
									double lon = ((Address) adapterView.getItemAtPosition(position)).getLongitude();
									String plaats = ((Address) adapterView.getItemAtPosition(position)).getAddressLine(0);
									
									// Omzetten naar String									
									String latstring = String.valueOf(lat);
									String longstring = String.valueOf(lon);
									// Plaatsnaam clean maken
									 plaats=plaats.replaceAll("\\P{L}"," " ).trim();							
									// Gekozen locatie opslaan
									SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
									// The chosen place becomes the current location first;
									// LocatieOpslaan then records it as history slot 0, and only
									// after both are committed is the chooser closed.
									SharedPreferences.Editor editor = app_preferences.edit();
									editor.putString("eigenlat",latstring);
									editor.putString("eigenlon", longstring);
									editor.putString("eigenloc", plaats);	
									editor.commit();										
									// Locaties opslaan in instellingen
									
									LocatieOpslaan(latstring,longstring,plaats);												
									// Closebutton aanroepen
									((HoofdActivity) getActivity()).SchakelLocatieKiezerUit();		
								}	
				            });  				
			}
			
		
		} 
		catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity().getApplicationContext(), R.string.t10, Toast.LENGTH_LONG).show();
			TextpopupLocatie();						
		}
		}
		}.execute();
	}
  	
	/**
	 * Stores the toggle state the user just set and shows or hides the search controls to match.
	 * Switching on also loads the history list; switching off closes the chooser through the host,
	 * so the cast fails if the host is not a HoofdActivity.
	 */
	public void onToggleClicked(View view) 	{
				
		// Bepaal of de locatie manueel wordt gekozen
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = app_preferences.edit();

		// Is the toggle on?
		boolean on = ((ToggleButton) view).isChecked();
	
		if (on==true)
		{			
			searchText.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
			buttonbar_login.setVisibility(View.VISIBLE);
			listviewcontainer.setVisibility(View.VISIBLE);
			eerdergekozen.setVisibility(View.VISIBLE);		
			editor.putBoolean("ZelfLocatieKiezen",true);		
			editor.commit();
			Toast.makeText(getActivity().getApplicationContext(), R.string.t9, Toast.LENGTH_LONG).show();
			ToonListView();		
			
		}
		else
		{	
			searchText.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			buttonbar_login.setVisibility(View.GONE);			
			listviewcontainer.setVisibility(View.GONE);
			eerdergekozen.setVisibility(View.GONE);
			editor.putBoolean("ZelfLocatieKiezen",false);		
			editor.commit();
			((HoofdActivity) getActivity()).SchakelLocatieKiezerUit();
			Toast.makeText(getActivity().getApplicationContext(), R.string.t8, Toast.LENGTH_LONG).show();		
		}
				
	}  	
  	/**
  	 * Shown after a failed lookup, following the t10 message.
  	 */
  	public void TextpopupLocatie()
	{	
		Toast.makeText(getActivity().getApplicationContext(), R.string.t7, Toast.LENGTH_LONG).show();             		
	}
  		
  	
  	
  	
  	/**
  	 * Fills listview2 with the five history names when slot 0 holds a place; an empty slot 0 means
  	 * no history, so the label is hidden and the list is left as it was. Blank later slots still
  	 * appear as empty rows, and row position equals slot number for LijstAangeklikt.
  	 */
  	private void ToonListView()
	{	
		// Bepaal of de locatie manueel wordt gekozen
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String plaats0 =app_preferences.getString("eigenloc0", "");
		
		if (plaats0!=null && plaats0.length()==0)
		{
			eerdergekozen.setVisibility(View.GONE);				
		}
		else
		{
			eerdergekozen.setVisibility(View.VISIBLE);				
			// Laadt de 5 laatste locaties in into the locatie listview
				
				String plaats1 =app_preferences.getString("eigenloc1", ""); 
				String plaats2 =app_preferences.getString("eigenloc2", ""); 
				String plaats3 =app_preferences.getString("eigenloc3", ""); 
				String plaats4 =app_preferences.getString("eigenloc4", ""); 	
				String[] values = new String[] {plaats0,plaats1,plaats2,plaats3,plaats4};
				mInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.list_item, android.R.id.text1, values);						
				ListView lv = (ListView) myFragmentView.findViewById(R.id.listview2);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					    LijstAangeklikt(position);//we refer the method to perform the action.
					} 
				 });										
		}			
	}		
		
		/**
		 * Makes history slot positie the current location by copying its three values into
		 * eigenlat, eigenlon and eigenloc, then closes the chooser. Example: tapping the third row
		 * gives positie 2 and reads eigenlat2, eigenlon2 and eigenloc2. Any exception, including a
		 * failed cast of the host, is swallowed.
		 */
		public void LijstAangeklikt(int positie)
		{	
			try
			{
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());	
				SharedPreferences.Editor editor = app_preferences.edit();
				String positieString= String.valueOf(positie);
				String waarde1 = app_preferences.getString("eigenlat"+positieString, ""); 
				String waarde2 = app_preferences.getString("eigenlon"+positieString, ""); 
				String waarde3 = app_preferences.getString("eigenloc"+positieString, "");
				// A blank row holds no place yet.
				if (waarde1.length() == 0) {
					return;
				}
				editor.putString("eigenlat",waarde1);
				editor.putString("eigenlon", waarde2);
				editor.putString("eigenloc", waarde3);	
				editor.commit();
				((HoofdActivity) getActivity()).SchakelLocatieKiezerUit();
			}	
			catch (Exception e)
			{
			
			}					
		}			
		
		/**
		 * Pushes a place onto the five-slot history like a shift register: slots move up by one,
		 * highest first, then the new place goes into slot 0. Starting from slot 3 keeps each slot
		 * from being overwritten before it is copied. Example: slots A, B, C, D, E and new N give
		 * N, A, B, C, D, and E is dropped. There is no check for duplicates, so picking the same
		 * place twice fills two slots with it.
		 */
		public void LocatieOpslaan(String latstring,String longstring,String plaats)
		{
	        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());	
		
			// schuif locatie 3 naar 4
			SharedPreferences.Editor editor = app_preferences.edit();
			String waarde1 = app_preferences.getString("eigenlat3", ""); 
			String waarde2 = app_preferences.getString("eigenlon3", ""); 
			String waarde3 = app_preferences.getString("eigenloc3", "");
			editor.putString("eigenlat4",waarde1);
			editor.putString("eigenlon4", waarde2);
			editor.putString("eigenloc4", waarde3);	
			editor.commit();
			
			// schuif locatie 2 naar 3
			waarde1 = app_preferences.getString("eigenlat2", ""); 
			waarde2 = app_preferences.getString("eigenlon2", ""); 
			waarde3 = app_preferences.getString("eigenloc2", "");
			editor.putString("eigenlat3",waarde1);
			editor.putString("eigenlon3", waarde2);
			editor.putString("eigenloc3", waarde3);	
			editor.commit();
			
			
			// schuif locatie 1 naar 2
			waarde1 = app_preferences.getString("eigenlat1", ""); 			
			waarde2 = app_preferences.getString("eigenlon1", ""); 
			waarde3 = app_preferences.getString("eigenloc1", "");
			editor.putString("eigenlat2",waarde1);
			editor.putString("eigenlon2", waarde2);
			editor.putString("eigenloc2", waarde3);	
			editor.commit();
			
			// schuif locatie 0 naar 1
			waarde1 = app_preferences.getString("eigenlat0", ""); 
			waarde2 = app_preferences.getString("eigenlon0", ""); 
			waarde3 = app_preferences.getString("eigenloc0", "");
			editor.putString("eigenlat1",waarde1);
			editor.putString("eigenlon1", waarde2);
			editor.putString("eigenloc1", waarde3);	
			editor.commit();
			
			
			// Opslaan huidige locatie in locatie 0
			editor.putString("eigenlat0",latstring);
			editor.putString("eigenlon0", longstring);
			editor.putString("eigenloc0", plaats);		
			editor.commit();	
		}
		
		// Bepaal de tablet grootte
		public 	double tabletSize()
		{
			// Diagonal in inches from the pixel count divided by the physical dots per inch on
			// each axis, or 0 on any failure. Example: 1280 by 800 pixels at 160 dpi on both axes
			// gives 8.0 and 5.0 inches and sqrt(64 + 25) ≈ 9.43, inside the tablet range used in
			// onCreateView.
			double screenInches = 0;
			try
			{
				DisplayMetrics dm = getActivity().getApplicationContext().getResources().getDisplayMetrics();
				float screenWidth  = dm.widthPixels / dm.xdpi;
				float screenHeight = dm.heightPixels / dm.ydpi;
				screenInches = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			}
			catch (Throwable t) {}
			return screenInches;
		}  
		  
  /**
   * Shows each geocoder Address as all its address lines joined with ", " after every line, the
   * last one included: lines "Ring 12" and "Town" give "Ring 12, Town, ". A new locatie_row view
   * is inflated for every row, so convertView is not reused.
   */
  public class MyArrayAdapter extends ArrayAdapter<Address> {
		
		
		Context mycontext;
		public MyArrayAdapter(Context context, int textViewResourceId,
				List<Address> objects) {
			super(context, textViewResourceId, objects);
			this.mycontext=context;
			}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		     
			String adress="";		 				
			// getMaxAddressLineIndex is -1 when an address has no lines, so the loop does not run
			// and the row text stays empty.
			int maxLine= getItem(position).getMaxAddressLineIndex(); 
			for (int j=0; j<=maxLine;j++)
			{
				adress =adress + getItem(position).getAddressLine(j)+", " ;				
			}							
			 		
			LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.locatie_row, null);
			TextView rowAddress = (TextView)v.findViewById(R.id.listtitle2);

			rowAddress.setText(adress);

			return v;
		}  
			 

		  }
	    
	    
	    
	    public class MyLocationListener implements LocationListener {
			@Override
			public void onLocationChanged(Location loc) {
				loc.getLatitude();
				loc.getLongitude();
				}
			
			private void setCurrentLocation(Location loc) {
		       
		    }
			@Override
			public void onProviderDisabled(String provider) {
				}
			@Override
			public void onProviderEnabled(String provider) {
				}
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			} 	 	
	    	   
}
