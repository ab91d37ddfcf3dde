/*
 * Shows one of three weather-warning views in a fragment, chosen by three buttons: a list of
 * station warnings loaded as JSON, a text warning situation loaded as JSON, or a web page in a
 * WebView. The chosen tab index is written to the default shared preferences under "Warnlageklik"
 * and read back in onCreateView to restore the highlight and reload the same content. Each loader
 * first hides the three content containers and shows the progress bar, and its completion callback
 * reveals only its own container. The JSON loads run in AsyncTasks whose onPostExecute runs on the
 * main thread and parses the downloaded text.
 */
package com.callafen.wetterlive;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnwetterFragment6 extends ListFragment {


  SharedPreferences prefs;

   /**
    * One editor is created per view and shared by all three button handlers; commit writes the tab
    * index synchronously before the handler returns.
    */
   SharedPreferences.Editor editor;

    Button mButton1;
    Button mButton2;
    Button mButton3;

    private WebView site;
    private View myFragmentView;
    private LinearLayout progressiebalk;
    private RelativeLayout listviewcontainer;
    private ScrollView tekstverwachting;

    private LinearLayout webviewcontainer;
    private NetworkInfo network_info;
    /**
     * Reset to false on each station-list download and set to true only when the active network
     * reports itself connected.
     */
    private boolean blnNetworkAccess = false;
    private ConnectivityManager connMgr;
    String tekst_URLverwachting = "http://stormdata.example/weer/weerimg.php?pagina=NieuweJsonTekstverwachting";

    SpecialAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
        try {

            // screenLayout packs several flags, so masking with SCREENLAYOUT_SIZE_MASK isolates
            // the size bucket before comparing it with XLARGE.
            boolean xlarge = ((getActivity().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);

            String device = Build.DEVICE;

            // Large screens and the listed tablet devices get the landscape layout
            if (xlarge || device.equals("GT-P6800") || device.equals("GT-P6810") || device.equals("SM-T310") || device.equals("SM-T211") || device.equals("ME371MG") || device.equals("lt01wifi") || device.equals("razorg") || device.equals("razor") || device.equals("manta") || device.equals("grouper"))
            {
                    myFragmentView = inflater.inflate(R.layout.unwetterfragment6_landscape, container, false);


            } else {
                myFragmentView = inflater.inflate(R.layout.unwetterfragment6, container, false);
            }
        } catch (Exception e) {
        }

        progressiebalk = ((LinearLayout) myFragmentView.findViewById(R.id.progressiebalk));
        listviewcontainer =((RelativeLayout) myFragmentView.findViewById(R.id.listviewcontainer));
        tekstverwachting = ((ScrollView) myFragmentView.findViewById(R.id.tekstverwachting));


        webviewcontainer = ((LinearLayout) myFragmentView.findViewById(R.id.webviewcontainer));

        // All three content containers start hidden; each loader later reveals only its own one.
        webviewcontainer.setVisibility(View.GONE);
        listviewcontainer.setVisibility(View.GONE);
       tekstverwachting.setVisibility(View.GONE);


         prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            editor = prefs.edit();



        mButton1 = (Button)myFragmentView.findViewById(R.id.button1);
        mButton2 = (Button)myFragmentView.findViewById(R.id.button2);
        mButton3 = (Button)myFragmentView.findViewById(R.id.button3);

        // Each button bolds and whitens itself, greys the other two, starts its own load and
        // stores its index (0, 1 or 2) so the next onCreateView reopens the same tab.
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.BOLD);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.NORMAL);

                mButton1.setTextColor(Color.WHITE);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.GRAY);

                UpdateLocatieUur();

                editor.putInt("Warnlageklik", 0);
                editor.commit();

            }
        });

        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.BOLD);
                mButton3.setTypeface(null, Typeface.NORMAL);

                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.WHITE);
                mButton3.setTextColor(Color.GRAY);

                UpdateJSONverwachting();

                editor.putInt("Warnlageklik", 1);
                editor.commit();
            }
        });

        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton1.setTypeface(null, Typeface.NORMAL);
                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.BOLD);

                mButton1.setTextColor(Color.GRAY);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.WHITE);

                DownloadFromWeb("http://stormdata.example/weer/de-weerimg.php?pagina=UnwetterNeu");

                editor.putInt("Warnlageklik", 2);
                editor.commit();
            }
        });

        // The default 0 selects the station list when nothing was stored yet; a stored value
        // outside 0 to 2 matches none of the branches below, leaving no tab highlighted and
        // nothing loaded.
        int Warnlageklik = prefs.getInt("Warnlageklik",0);


        if (Warnlageklik == 0)
        {
         mButton1.setTypeface(null, Typeface.BOLD);
         mButton2.setTypeface(null, Typeface.NORMAL);
         mButton3.setTypeface(null, Typeface.NORMAL);

        mButton1.setTextColor(Color.WHITE);
       mButton2.setTextColor(Color.GRAY);
       mButton3.setTextColor(Color.GRAY);

         // The first load is delayed by 500 ms; the Timer thread cancels itself after its single
         // run and hands the work to this Handler, created on the main thread, so the AsyncTask is
         // started and views are touched on the main thread.
         final Handler handler = new Handler();
         final Timer timer = new Timer();
         timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UpdateLocatieUur();

                    }
                });
            }
        }, 500);

        }

        if (Warnlageklik == 1)
      {
         mButton1.setTypeface(null, Typeface.NORMAL);
         mButton2.setTypeface(null, Typeface.BOLD);
         mButton3.setTypeface(null, Typeface.NORMAL);

         mButton1.setTextColor(Color.GRAY);
         mButton2.setTextColor(Color.WHITE);
         mButton3.setTextColor(Color.GRAY);

         UpdateJSONverwachting();
      }

        if (Warnlageklik == 2)
        {
           mButton1.setTypeface(null, Typeface.NORMAL);
           mButton2.setTypeface(null, Typeface.NORMAL);
           mButton3.setTypeface(null, Typeface.BOLD);

           mButton1.setTextColor(Color.GRAY);
           mButton2.setTextColor(Color.GRAY);
           mButton3.setTextColor(Color.WHITE);

           DownloadFromWeb("http://stormdata.example/weer/de-weerimg.php?pagina=UnwetterNeu");
        }

        ((HoofdActivity)getActivity()).ZetTitel(getResources().getString(R.string.app_name));
        
        return myFragmentView;
    }

    public  void DownloadFromWeb(String imageURL)
    {

        // The WebView is reconfigured on every call; the plain client set here is replaced a few
        // lines later by the one with the loading callbacks.
        site = (WebView) myFragmentView.findViewById(R.id.WebView);
        site.setWebViewClient(new WebViewClient());
        site.getSettings().setJavaScriptEnabled(true);
        site.getSettings().setBuiltInZoomControls(true);
        site.getSettings().setDisplayZoomControls(false);
        site.setVerticalScrollBarEnabled(false);
        // Clearing the cache and using LOAD_NO_CACHE makes each visit fetch the page from the
        // network instead of showing an older copy.
        site.clearCache(true);
        site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        site.setHorizontalScrollBarEnabled(false);
        site.setBackgroundColor(Color.parseColor("#000000"));
        site.getSettings().setLoadWithOverviewMode(true);
        site.getSettings().setUseWideViewPort(true);
        site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

        // Everything is hidden and the progress bar shown until onPageFinished reveals the web
        // container.
        site.setVisibility(View.GONE);
        tekstverwachting.setVisibility(View.GONE);
        listviewcontainer.setVisibility(View.GONE);
        webviewcontainer.setVisibility(View.GONE);

        progressiebalk.setVisibility(View.VISIBLE);

        site.setWebViewClient(new WebViewClient() {

            // Loading the URL here and returning true keeps followed links inside this WebView
            // instead of handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This also runs after the error page below has loaded, so a failed load still
                // ends with the progress bar hidden and the short error text visible.
                webviewcontainer.setVisibility(View.VISIBLE);
                site.setVisibility(View.VISIBLE);
                progressiebalk.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // loadData treats its data as URL-encoded, so the colour's '#' is written as %23.
                String summary = "<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Oeps...</font></body></html>";

                view.loadData(summary, "text/html", "UTF-8");


                // getActivity() returns null once the fragment is detached, so the toast is
                // attempted inside a try and skipped if it fails.
                try {

                    Toast.makeText(getActivity().getApplicationContext(), R.string.t2,

                            Toast.LENGTH_LONG).show();

                } catch (Exception anyError) {
                    // do nothing
                }
            }

        });

        site.loadUrl(imageURL);

    }


    /**
     * Returns the response stream only for HTTP 200; any other status or any exception, such as a
     * malformed URL or no connection, yields null, so callers must cope with a null stream.
     */
    private InputStream OpenHttpConnection(String strURL) throws IOException
    {
        InputStream inputStream = null; int response = -1;
        try
        {
            URL url = new URL(strURL);
            URLConnection conn = url.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK)
            {
                inputStream = httpConn.getInputStream();
            }
        }
        catch (Exception e)
        {
        }
        return inputStream;
    }

    public void UpdateJSONverwachting() {

        // readJSONAsync has an empty onPreExecute, so the views are switched here before the task
        // starts.
        progressiebalk.setVisibility(View.VISIBLE);
        listviewcontainer.setVisibility(View.GONE);
        tekstverwachting.setVisibility(View.GONE);
        webviewcontainer.setVisibility(View.GONE);

        String Tekst_BodyWarnungenJson = "http://stormdata.example/weer/de-weerimg.php?pagina=TekstBodyWarnungenJson";
        new readJSONAsync().execute(Tekst_BodyWarnungenJson);

    }

    private class readJSONAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... URL) {

            final int BUFFER_SIZE = 1000;

            InputStream in = null;
            try {
                in = Globals.OpenHttpConnection(URL[0]);
            } catch (IOException e1) {
                return "";
            }

            String AlleTekstVerwachtung = "";

            try {
                // A null stream makes the InputStreamReader constructor throw, and the outer catch
                // turns the result into the fallback text, which later fails JSON parsing.
                InputStreamReader isr = new InputStreamReader(in);
                char[] inputBuffer = new char[BUFFER_SIZE];

                try {
                    int charRead;
                    // Reads chunks of up to 1000 characters until read returns -1; a
                    // 2500-character reply, for example, is typically appended as 1000, 1000 and
                    // 500 characters.
                    while ((charRead = isr.read(inputBuffer)) > 0) {
                        String readString = String.copyValueOf(inputBuffer, 0, charRead);
                        AlleTekstVerwachtung += readString;
                        inputBuffer = new char[BUFFER_SIZE];
                    }
                    in.close();
                } catch (IOException e) {
                    // A read failure gives an empty string, which new JSONObject rejects in
                    // onPostExecute, so the text fields keep their earlier content.
                    AlleTekstVerwachtung = "";
                }
            } catch (Exception e) {
                AlleTekstVerwachtung = "Geen tekst beschikbaar (Internetverbinding?)";
            }

            return AlleTekstVerwachtung;

        }


        @Override
        protected void onPostExecute(String result) {

            progressiebalk.setVisibility(View.GONE);

            webviewcontainer.setVisibility(View.GONE);
            listviewcontainer.setVisibility(View.GONE);
            // The text container is shown before parsing, so after a parse failure it appears with
            // whatever text it already held.
            tekstverwachting.setVisibility(View.VISIBLE);
            try {
                // Expects an object whose "warnlage" member is an array; its first element fills
                // the text fields.
                JSONObject jsonObj = new JSONObject(result);
                JSONArray jsonMainNode = jsonObj.getJSONArray("warnlage");
                UpdateJSONverwachtingTwee(jsonMainNode);

            }
            catch (JSONException e) {
                    e.printStackTrace();
            }



        }

    }


    private void UpdateJSONverwachtingTwee(JSONArray json)
    {
        // Only the first entry of the array is shown
        for (int i = 0; i < 1; i++) {
            try {
                JSONObject e = json.getJSONObject(i);

                // The heading comes from "start", while the "kop" value goes to the summary field
                // further down.
                String kop = e.getString("start");
                TextView stationText = (TextView) myFragmentView.findViewById(R.id.kop);
                stationText.setText(kop);

                String subkop = e.getString("ausgegeben");
                // Only the lowercase word is capitalised, so "ausgegeben von X" becomes
                // "Ausgegeben von X", and then " - " and the "am" value are appended.
                subkop = subkop.replace("ausgegeben", "Ausgegeben");
                String am = e.getString("am");
                TextView subkopText = (TextView) myFragmentView.findViewById(R.id.subkop);
                subkopText.setText(subkop + " - " + am);

                String samenvatting = e.getString("kop");
                TextView samenvattingText = (TextView) myFragmentView.findViewById(R.id.samenvatting);
                samenvattingText.setText(samenvatting);

                String tekst = e.getString("body");
                TextView tekstText = (TextView) myFragmentView.findViewById(R.id.tekst);
                tekstText.setText(tekst);

                String tekst5 = e.getString("nachste");
                TextView tekst5Text = (TextView) myFragmentView.findViewById(R.id.nachste);
                tekst5Text.setText(tekst5);

                String tekst6 = e.getString("credit");
                TextView tekst6Text = (TextView) myFragmentView.findViewById(R.id.credit);
                tekst6Text.setText(tekst6);

            } catch (Exception e) {
                // A missing key or an empty array throws; fields set before the failure keep their
                // new text and the rest keep their old text.
                e.printStackTrace();
                break;
            }
        }

        webviewcontainer.setVisibility(View.GONE);
        listviewcontainer.setVisibility(View.GONE);
        tekstverwachting.setVisibility(View.VISIBLE);
    }

    public void UpdateLocatieUur() {

        // readJSONAsyncUur's onPreExecute switches the views, so this only starts the task.
        String gpstxt = "http://stormdata.example/weer/de-warntabelle.php?interface=i";
        new readJSONAsyncUur().execute(gpstxt);
    }


    public void UpdateJSONUur(JSONArray json) {
        if (json != null) {

            // Each map holds one row's values under the keys that the adapter mapping below reads.
            List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

            try {
                for (int i = 0; i < json.length(); i++) {

                    JSONObject json_data = json.getJSONObject(i);

                    String station = json_data.getString("station");
                    String icoon = json_data.getString("grafik");
                    String kop = json_data.getString("kop");
                    String waarneming = json_data.getString("waarneming");

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // getIdentifier turns the "grafik" name into a drawable resource id, returning
                    // 0 when no drawable has that name.
                    int icoonp = getResources().getIdentifier(icoon, "drawable", getActivity().getApplicationContext().getPackageName());

                    map.put("station"  , station);
                    map.put("icoon"  , icoonp);
                    map.put("kop"  , kop);
                    map.put("waarneming"  , waarneming);

                    mList.add(map);

                }

            } catch (JSONException e) {
                // A bad element stops the loop, but rows parsed before it are still shown; an
                // error at index 3 leaves three rows.
                Log.e("log_tag", "Error parsing data " + e.toString());
            }




            // Three keys are bound to the row views in order: station name, icon image and
            // observation text; "kop" is kept in each map but not bound by this mapping.
            String[] from = { "station", "icoon" , "waarneming"};
            int[] to = {R.id.stationnaam,R.id.image, R.id.samenvatting};

            // A new adapter replaces the previous list on every successful download.
            adapter = new SpecialAdapter(getActivity(), mList, R.layout.warntabelle_row, from, to);

            setListAdapter(adapter);
            listviewcontainer.setVisibility(View.VISIBLE);
            progressiebalk.setVisibility(View.GONE);

        }
    }
    /**
     * Downloads the station warning table and fills the list; unlike readJSONAsync it uses this
     * fragment's own OpenHttpConnection and checks connectivity.
     */
    private class readJSONAsyncUur extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            tekstverwachting.setVisibility(View.GONE);
            webviewcontainer.setVisibility(View.GONE);

            progressiebalk.setVisibility(View.VISIBLE);
           listviewcontainer.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... URL) {

            final int BUFFER_SIZE = 1000;

            InputStream in = null;
            try {
                in = OpenHttpConnection(URL[0]);
            } catch (IOException e1) {
                return "";
            }


            String AlleTekstUur = "";

            try {
                // The connectivity check runs after the request has already been made; if
                // getActivity() is null the exception is swallowed and network_info keeps its
                // value from the previous run.
                connMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                network_info = connMgr.getActiveNetworkInfo();
            } catch (Exception irgendwas) {
                // do nothing
            }

            blnNetworkAccess = false;
            if (network_info != null && network_info.isConnected()) {
                blnNetworkAccess = true;
            }

            // Without a connected network the result is empty, so the parse in onPostExecute fails
            // and the list keeps its previous adapter.
            if (!blnNetworkAccess) {
                try {
                    // This runs on the worker thread; a toast is shown from the main thread.
                    final Context context = getActivity().getApplicationContext();
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, R.string.t3, Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (Exception anyError) {
                    // do nothing
                }
                AlleTekstUur = "";
            } else {

        try {
            InputStreamReader isr = new InputStreamReader(in);


            char[] inputBuffer = new char[BUFFER_SIZE];

            try {
                int charRead;
                while ((charRead = isr.read(inputBuffer)) > 0) {
                    String readString = String.copyValueOf(inputBuffer, 0, charRead);
                    AlleTekstUur += readString;
                    inputBuffer = new char[BUFFER_SIZE];
                }
                in.close();
            } catch (IOException e) {
                AlleTekstUur = "";
                in.close();
            }
        } catch (Exception e) {
            // A null stream, for example after a non-200 reply, makes the reader constructor throw
            // and ends here with the fallback text, which is not valid JSON.
            AlleTekstUur = "Geen tekst beschikbaar (Internetverbinding?)";
        }
    }

        return AlleTekstUur;

        }


        @Override
        protected void onPostExecute(String result) {

            // The list container is shown before parsing, so after a failed download it shows the
            // rows of the last successful load, or none.
            tekstverwachting.setVisibility(View.GONE);

            webviewcontainer.setVisibility(View.GONE);
            progressiebalk.setVisibility(View.GONE);
            listviewcontainer.setVisibility(View.VISIBLE);

            try {

                // Expects an object whose "warntabelle" member is an array of station entries,
                // each read by UpdateJSONUur.
                JSONObject obj = new JSONObject(result);
                JSONArray eerstearray = obj.getJSONArray("warntabelle");
                UpdateJSONUur(eerstearray);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
