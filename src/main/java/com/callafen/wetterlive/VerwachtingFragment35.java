/*
 * Shows a weather forecast screen with four tab buttons. Three tabs load a region-specific
 * forecast page into a WebView, and the fourth fetches a region's weather-situation JSON and
 * writes it into text views. The chosen tab is stored as "Verwachtingklik" and the region is read
 * from "RegioVorhersageKeuze" in the default shared preferences, so onCreateView reopens the last
 * tab for the stored region. Four containers share the screen: a progress bar, the WebView
 * container and two text panels. The loading methods switch their visibility, showing the progress
 * bar while fetching and the matching panel once content arrives. JSON downloads run in AsyncTask
 * subclasses, whose onPostExecute hands the body to the parsing methods on the UI thread.
 */
package com.callafen.wetterlive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every helper dereferences the view and preference fields without checks, so onCreateView must
 * have run before any other method is called.
 */
public class VerwachtingFragment35 extends Fragment {

    /**
     * The four tab buttons mButton2 to mButton5 correspond to stored tab values 1 to 4; the
     * selected one is drawn bold and white, the others normal and gray.
     */
    Button mButton2;
    Button mButton3;
    Button mButton4;
    Button mButton5;
    /**
     * Looked up and configured again on every DownloadFromWeb call.
     */
    private WebView site;
    private View myFragmentView;
    /**
     * These four containers are stacked in the layout and are switched only through visibility,
     * never removed.
     */
    private LinearLayout progressiebalk;
    private LinearLayout webviewcontainer;
    private ScrollView tekstverwachting;
    private ScrollView tekstverwachtingregio;
    private TableLayout buttonbar_login;
    /**
     * Shared across the class: holds the last tab, the region index and the one-time tip flag;
     * editor is the editor the tab click handlers commit through.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    //Tekst URL voor Website:
    String tekst_URLverwachting="http://weatherfeed.example/weer/weerimg.php?pagina=NieuweJsonTekstverwachting";

    //JSON-versie:
    String tekst_URLverwachtingJSON="http://weatherfeed.example/weer/de-weerimg.php?pagina=TekstBodyVorhersageJSON";

    /**
     * Inflates the layout, wires the tab buttons, then restores the stored tab, which starts its
     * network load before the view is returned. The title is then set through a cast to
     * HoofdActivity, so hosting this fragment in any other activity throws ClassCastException.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        try
        {
            // A screen counts as a tablet when its size class is XLARGE; a fixed list of
            // Build.DEVICE names below also gets the landscape layout whatever its size class.
            boolean isTablet = false;
            if ((getActivity().getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                isTablet = true;
            }
            String deviceName = Build.DEVICE;

            //Tablets krijgen de landscape-layout
            if (isTablet == true  || deviceName.equals("GT-P6800") || deviceName.equals("GT-P6810") || deviceName.equals("SM-T310") || deviceName.equals("SM-T211") || deviceName.equals("ME371MG") || deviceName.equals("lt01wifi") || deviceName.equals("razorg") || deviceName.equals("razor") || deviceName.equals("manta") || deviceName.equals("grouper") )
            {
                myFragmentView = inflater.inflate(R.layout.verwachtingfragment35_landscape, container, false);
            }
            else
            {
                myFragmentView = inflater.inflate(R.layout.verwachtingfragment35, container, false);
            }
        }
        catch (Exception e)
        {

        }

        // Both layout variants must define these ids: a missing id returns null, and the first
        // visibility change on it throws NullPointerException.
        progressiebalk=(LinearLayout) myFragmentView.findViewById(R.id.progressiebalk);
        webviewcontainer=(LinearLayout) myFragmentView.findViewById(R.id.webviewcontainer);
        tekstverwachting=(ScrollView) myFragmentView.findViewById(R.id.tekstverwachting);
        tekstverwachtingregio=(ScrollView) myFragmentView.findViewById(R.id.tekstverwachtingregio);
        buttonbar_login=(TableLayout) myFragmentView.findViewById(R.id.buttonbar_login);

        // prefs and editor must be set before the handlers and the restore block below, which read
        // and write through them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();

        mButton2 = (Button) myFragmentView.findViewById(R.id.button2);
        mButton3 = (Button) myFragmentView.findViewById(R.id.button3);
        mButton4 = (Button) myFragmentView.findViewById(R.id.button4);
        mButton5 = (Button) myFragmentView.findViewById(R.id.button5);

        // Each handler bolds and whitens its own button, grays the other three, loads its content,
        // then commits its tab number so the next onCreateView restores it. commit writes
        // synchronously, so the value is stored before onClick returns.
        mButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mButton2.setTypeface(null, Typeface.BOLD);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton2.setTextColor(Color.WHITE);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.GRAY);
                mButton5.setTypeface(null, Typeface.NORMAL);
                mButton5.setTextColor(Color.GRAY);
                JuisteVorhersageTonen();
                editor.putInt("Verwachtingklik", 1);
                editor.commit();
            }
        });

        // Tab value 2; VorhersageMorgenTonen may also show the one-time tip dialog here.
        mButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.BOLD);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.WHITE);
                mButton4.setTextColor(Color.GRAY);
                mButton5.setTypeface(null, Typeface.NORMAL);
                mButton5.setTextColor(Color.GRAY);
                VorhersageMorgenTonen();
                editor.putInt("Verwachtingklik", 2);
                editor.commit();
            }
        });

        // Tab value 3; same styling pattern as the other handlers, with mButton4 highlighted.
        mButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.BOLD);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.WHITE);
                mButton5.setTypeface(null, Typeface.NORMAL);
                mButton5.setTextColor(Color.GRAY);
                VorhersageUberMorgenTonen();
                editor.putInt("Verwachtingklik", 3);
                editor.commit();
            }
        });

        // Tab value 4 loads text through readRegionWetterlageJSONAsync instead of the WebView.
        mButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mButton2.setTypeface(null, Typeface.NORMAL);
                mButton3.setTypeface(null, Typeface.NORMAL);
                mButton4.setTypeface(null, Typeface.NORMAL);
                mButton2.setTextColor(Color.GRAY);
                mButton3.setTextColor(Color.GRAY);
                mButton4.setTextColor(Color.GRAY);
                mButton5.setTypeface(null, Typeface.BOLD);
                mButton5.setTextColor(Color.WHITE);
                WetterLageRegionTonen();
                editor.putInt("Verwachtingklik", 4);
                editor.commit();
            }
        });


        //Was war der letzte Klick?
        int Verwachtingklik = prefs.getInt("Verwachtingklik", 1);

        // Restores styling and content for the stored tab without writing the value back; the
        // default 1 applies when nothing is stored yet. Value 0 leaves every button gray and loads
        // the JSON text forecast instead. Any value outside 0 to 4 loads nothing and keeps the
        // buttons as the layout styled them.
        if (Verwachtingklik == 0){
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.GRAY);
            mButton5.setTextColor(Color.GRAY);
            mButton5.setTypeface(null, Typeface.NORMAL);
            UpdateJSONverwachting();
        }

        // The checks are separate ifs but test one value, so at most one block runs; for example a
        // stored 2 skips this block and runs the next one.
        if (Verwachtingklik == 1){
            mButton2.setTypeface(null, Typeface.BOLD);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton2.setTextColor(Color.WHITE);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.GRAY);
            mButton5.setTextColor(Color.GRAY);
            mButton5.setTypeface(null, Typeface.NORMAL);
            JuisteVorhersageTonen();
        }

        // Restoring value 2 calls VorhersageMorgenTonen, so the tip dialog can appear while the
        // view is still being created.
        if (Verwachtingklik == 2){
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.BOLD);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.WHITE);
            mButton4.setTextColor(Color.GRAY);
            mButton5.setTextColor(Color.GRAY);
            mButton5.setTypeface(null, Typeface.NORMAL);
            VorhersageMorgenTonen();
        }

        if (Verwachtingklik == 3){
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.BOLD);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.WHITE);
            mButton5.setTextColor(Color.GRAY);
            mButton5.setTypeface(null, Typeface.NORMAL);
            VorhersageUberMorgenTonen();
        }

        // Restoring value 4 starts the region task from onCreateView; its onPreExecute switches to
        // the progress bar immediately.
        if (Verwachtingklik == 4){
            mButton2.setTypeface(null, Typeface.NORMAL);
            mButton3.setTypeface(null, Typeface.NORMAL);
            mButton4.setTypeface(null, Typeface.NORMAL);
            mButton5.setTypeface(null, Typeface.BOLD);
            mButton2.setTextColor(Color.GRAY);
            mButton3.setTextColor(Color.GRAY);
            mButton4.setTextColor(Color.GRAY);
            mButton5.setTextColor(Color.WHITE);
            WetterLageRegionTonen();
        }

        ((HoofdActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));

        return myFragmentView;

    }

    /**
     * Shows the progress bar and hides all three content panels, then fetches the JSON text
     * forecast off the UI thread. readJSONAsync.onPostExecute later hides the progress bar and
     * fills the text panel.
     */
    public void UpdateJSONverwachting()
    {
        // readJSONAsync has an empty onPreExecute, so the progress state must be set here before
        // execute.
        progressiebalk.setVisibility(View.VISIBLE);
        tekstverwachting.setVisibility(View.GONE);
        tekstverwachtingregio.setVisibility(View.GONE);
        webviewcontainer.setVisibility(View.GONE);
        new readJSONAsync().execute(tekst_URLverwachtingJSON);
    }

    /**
     * Maps the stored region index 0 to 7 to one observation feed URL and starts a
     * readRegionWetterlageJSONAsync for it. Any other index starts no task, so the panels keep
     * their current visibility.
     */
    private void WetterLageRegionTonen() {
        int RegioVorhersageKeuze = prefs.getInt("RegioVorhersageKeuze",0);
        if (RegioVorhersageKeuze == 0)
        {
            new readRegionWetterlageJSONAsync().execute("http://weatherfeed.example/weer/de-weerimg.php?pagina=TekstBeobachtungenALLESi");
        }
        if (RegioVorhersageKeuze == 1)
        {
            new readRegionWetterlageJSONAsync().execute("http://weatherfeed.example/weer/de-weerimg.php?pagina=TekstBeobachtungenNWi");
        }
        if (RegioVorhersageKeuze == 2)
        {
            new readRegionWetterlageJSONAsync().execute("http://weatherfeed.example/weer/de-weerimg.php?pagina=TekstBeobachtungenNOi");
        }
        if (RegioVorhersageKeuze == 3)
        {
            new readRegionWetterlageJSONAsync().execute("http://weatherfeed.example/weer/de-weerimg.php?pagina=TekstBeobachtungenWi");
        }
        if (RegioVorhersageKeuze == 4)
        {
            new readRegionWetterlageJSONAsync().execute("http://weatherfeed.example/weer/de-weerimg.php?pagina=TekstBeobachtungenOi");
        }
        if (RegioVorhersageKeuze == 5)
        {
            new readRegionWetterlageJSONAsync().execute("http://weatherfeed.example/weer/de-weerimg.php?pagina=TekstBeobachtungenMi");
        }
        if (RegioVorhersageKeuze == 6)
        {
            new readRegionWetterlageJSONAsync().execute("http://weatherfeed.example/weer/de-weerimg.php?pagina=TekstBeobachtungenSWi");
        }
        if (RegioVorhersageKeuze == 7)
        {
            new readRegionWetterlageJSONAsync().execute("http://weatherfeed.example/weer/de-weerimg.php?pagina=TekstBeobachtungenSOi");
        }

    }

    private void UpdateJSON(JSONArray wetterlage) {

        int x = 0;
        while (x < 1 )
        {
            try
            {
                JSONObject jsonObject = wetterlage.getJSONObject(x);
                String start=jsonObject.getString("start");
                String wetterlage2=jsonObject.getString("wetterlage");
                String aktualisierung=jsonObject.getString("copyright");
                TextView textstart = (TextView) myFragmentView.findViewById(R.id.start);
                textstart.setText(start);
                TextView textwetterlage = (TextView) myFragmentView.findViewById(R.id.wetterlage);
                textwetterlage.setText(wetterlage2);
                TextView textcopyright = (TextView) myFragmentView.findViewById(R.id.copyright);
                textcopyright.setText(aktualisierung);
                x++;
            }
            catch(Exception e)
            {
                // Pushes x past the loop bound so the loop exits instead of retrying the same
                // index forever.
                x = 10;
            }
        }
    }

    /**
     * Parses the raw feed as a JSON array and writes the first element's start, kurzvorhersage and
     * vorhersage values into the kop, subkop and tekst views.
     */
    private void UpdateJSONverwachtingTwee(String WetterFeed) {
        // Logs the whole response body at info level under the tag wetterfeed.
        Log.i("wetterfeed", WetterFeed);
        try {
            // An empty string, or the fallback message from readJSONAsync, is not a JSON array, so
            // parsing throws here and the catch leaves the text views unchanged.
            JSONArray jsonArray = new JSONArray(WetterFeed);
            Log.i(VerwachtingFragment35.class.getName(), "Number of entries " + jsonArray.length());

            int x = 0;
            // Only index 0 is read; an empty array makes getJSONObject throw. Unlike UpdateJSON,
            // each view is set right after its read, so kop can be updated even when a later key
            // is missing.
            while (x < 1 )
            {
                JSONObject jsonObject = jsonArray.getJSONObject(x);
                TextView texttekstverwachtingkop = (TextView) myFragmentView.findViewById(R.id.kop);
                String texttekstverwachtingkop2 = jsonObject.getString("start");
                texttekstverwachtingkop.setText(texttekstverwachtingkop2);

                TextView texttekstverwachtingsubkop = (TextView) myFragmentView.findViewById(R.id.subkop);
                String texttekstverwachtingsubkop2 = jsonObject.getString("kurzvorhersage");
                texttekstverwachtingsubkop.setText(texttekstverwachtingsubkop2);

                TextView texttekstverwachtingtekst = (TextView) myFragmentView.findViewById(R.id.tekst);
                String texttekstverwachtingtekst2 = jsonObject.getString("vorhersage");
                texttekstverwachtingtekst.setText(texttekstverwachtingtekst2);
                x++;
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // These calls run after the try, so the text panel is shown even when parsing failed.
        webviewcontainer.setVisibility(View.GONE);
        tekstverwachting.setVisibility(View.VISIBLE);
        tekstverwachtingregio.setVisibility(View.GONE);
    }

    //Met WebView!
    public void DownloadFromWeb(String image_URL) {

        // Each call reconfigures the same WebView and shows the progress bar with all panels
        // hidden; onPageFinished later reveals the WebView container. JavaScript is on, zoom works
        // by gesture without on-screen controls, and the wide viewport with overview mode fits the
        // page to the view width.
        site = (WebView) myFragmentView.findViewById(R.id.WebView);
        site.setWebViewClient(new WebViewClient());
        site.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        site.getSettings().setJavaScriptEnabled(true);
        site.getSettings().setBuiltInZoomControls(true);
        site.getSettings().setDisplayZoomControls(false);
        site.setVerticalScrollBarEnabled(false);
        // This clear, the disabled app cache and LOAD_NO_CACHE together make each tab switch load
        // the page without a cached copy; the clearCache after loadUrl below clears it again.
        site.clearCache(true);
        site.getSettings().setAppCacheEnabled(false);
        site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        site.setHorizontalScrollBarEnabled(false);
        // The TRANSPARENT call on the next line overrides this black one, so the layout background
        // shows through the page.
        site.setBackgroundColor(Color.parseColor("#000000"));
        site.setBackgroundColor(Color.TRANSPARENT);
        site.getSettings().setLoadWithOverviewMode(true);
        site.getSettings().setUseWideViewPort(true);
        site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        tekstverwachting.setVisibility(View.GONE);
        webviewcontainer.setVisibility(View.GONE);
        progressiebalk.setVisibility(View.VISIBLE);
        tekstverwachtingregio.setVisibility(View.GONE);

        // Replaces the plain WebViewClient set above, adding load, finish and error handling.
        site.setWebViewClient(new WebViewClient()
        {
            // Loads every followed link inside this WebView and returns true so the navigation is
            // not handed to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

            // Runs on the UI thread when a load ends and swaps the progress bar for the WebView
            // container; the empty catch swallows any failure here.
            @Override
            public void onPageFinished(WebView view, String url) {
                try
                {
                    webviewcontainer.setVisibility(View.VISIBLE);
                    progressiebalk.setVisibility(View.GONE);
                }
                catch (Exception e)
                {

                }
            }

            // Replaces the failed page with an inline HTML notice and shows a long Toast. In the
            // markup %23 is the percent-encoded '#', which loadData decodes back into the color
            // value.
            @Override
            public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.loadData("<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Keine Internetverbindung...</font></body></html>", "text/html", "UTF-8");
                // getActivity() returns null once the fragment is detached; the catch discards the
                // resulting failure so the error page still stands.
                try
                {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.t2,Toast.LENGTH_LONG).show();
                }
                catch (Exception e)
                {
                }
            }
        });

        // Starts the load asynchronously; all further visibility changes come from the client
        // callbacks above.
        site.loadUrl(image_URL);
        site.clearCache(true);

    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Picks the Vandaag page for region index 0 to 7 and loads it in the WebView. With any other
     * index nothing loads, and the panels keep their current visibility.
     */
    private void JuisteVorhersageTonen() {

        int RegioVorhersageKeuze = prefs.getInt("RegioVorhersageKeuze",0);
        if (RegioVorhersageKeuze == 0)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=VandaagDEa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 1)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=VandaagNWa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 2)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=VandaagNOa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 3)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=VandaagWa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 4)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=VandaagOa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 5)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=VandaagMa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 6)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=VandaagSWa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 7)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=VandaagSOa";
            DownloadFromWeb(zu_URL);
        }

    }

    /**
     * Shows the tip dialog once: EchteVorhersagetip is set to 1 right after it is shown, so later
     * calls skip it. The dialog does not block, so the Morgen page starts loading behind it.
     */
    private void VorhersageMorgenTonen() {

        int echtevorhersagetip = prefs.getInt("EchteVorhersagetip", 0);
        if (echtevorhersagetip == 0) {
            EchteVorhersageTipDialog();
            // This local editor shadows the field of the same name; both commit to the same
            // preferences.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("EchteVorhersagetip", 1);
            editor.commit();
        }

        // Same region mapping as the other WebView tabs; an index outside 0 to 7 loads nothing.
        int RegioVorhersageKeuze = prefs.getInt("RegioVorhersageKeuze",0);
        if (RegioVorhersageKeuze == 0)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=MorgenDEa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 1)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=MorgenNWa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 2)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=MorgenNOa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 3)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=MorgenWa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 4)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=MorgenOa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 5)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=MorgenMa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 6)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=MorgenSWa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 7)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=MorgenSOa";
            DownloadFromWeb(zu_URL);
        }
    }

    /**
     * Loads the UberMorgen page for region index 0 to 7, with the same mapping and out-of-range
     * behavior as JuisteVorhersageTonen.
     */
    private void VorhersageUberMorgenTonen() {

        int RegioVorhersageKeuze = prefs.getInt("RegioVorhersageKeuze",0);
        if (RegioVorhersageKeuze == 0)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=UberMorgenDEa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 1)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=UberMorgenNWa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 2)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=UberMorgenNOa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 3)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=UberMorgenWa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 4)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=UberMorgenOa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 5)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=UberMorgenMa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 6)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=UberMorgenSWa";
            DownloadFromWeb(zu_URL);
        }
        else if (RegioVorhersageKeuze == 7)
        {
            String zu_URL="http://weatherfeed.example/weer/de-weerimg.php?pagina=UberMorgenSOa";
            DownloadFromWeb(zu_URL);
        }
    }

    /**
     * Builds a one-button AlertDialog on the host activity, which must be attached because it
     * supplies the dialog context. The OK listener adds nothing to the dismissal that AlertDialog
     * performs on a button click.
     */
    public void EchteVorhersageTipDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Info");
        alertDialog.setMessage("Sie können jetzt auch Ihre Region wählen. Klicken Sie auf das Menü -> 'Radar- und Vorhersageregion'. \n\n(Diesen Tipp erscheint einmalig)");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            } }); alertDialog.show();
    }

    /**
     * Downloads the JSON text forecast on a worker thread and passes the body to
     * UpdateJSONverwachtingTwee on the UI thread.
     */
    private class readJSONAsync extends AsyncTask<String, Void, String> {
        @Override protected void onPreExecute() {
        } @Override protected String doInBackground(String... URL) {

            // Only the first URL argument is used.
            String imgurl = URL[0];
            InputStream inputStream = null;
            String result = "";
            try {
                // fetch the data
                inputStream = Globals.OpenHttpConnection(imgurl);
            }

            catch (IOException e1) {
                // A failure opening the connection returns the empty string, which later fails
                // JSON parsing and leaves the text views unchanged.
                return result;
            }
            try {
                // parse it
                InputStreamReader isr = new InputStreamReader(inputStream);
                int charRead;
                result = "";
                // Reads chunks of up to 1000 chars and appends each one; read returns -1 at end of
                // stream, which ends the loop. Example: a 2500-char body needs at least three
                // reads, such as 1000, 1000 and 500.
                char[] inputBuffer = new char[1000];

                try {
                    while ((charRead = isr.read(inputBuffer)) > 0) {

                        //---convert the chars to a String---
                        String readString = String.copyValueOf(inputBuffer, 0, charRead);
                        result += readString;
                        inputBuffer = new char[1000];
                    }

                    inputStream.close();

                } catch (IOException e) {
                    // A read failure discards the partial text, so no half-received body reaches
                    // the parser.
                    result = "";
                    inputStream.close();
                }
            } catch (Exception e) {
                // Any other exception yields this fallback text, which is not JSON; that includes
                // an IOException thrown by close in the handler above.
                result = "Geen tekst beschikbaar (Internetverbinding?)";
            }
            return result;
        } @Override protected void onPostExecute(String result) {
            // Runs on the UI thread: hides the progress bar and shows the text panel before
            // parsing, so the panel appears even for an empty or failed result.
            progressiebalk.setVisibility(View.GONE);
            webviewcontainer.setVisibility(View.GONE);
            tekstverwachting.setVisibility(View.VISIBLE);
            tekstverwachtingregio.setVisibility(View.GONE);
            UpdateJSONverwachtingTwee(result);

        }
    }

    /**
     * Fetches a region observation JSON object on a worker thread and shows its wetterlage data in
     * the region panel. Unlike readJSONAsync, it switches to the progress bar itself in
     * onPreExecute, which runs on the UI thread before doInBackground.
     */
    private class readRegionWetterlageJSONAsync extends AsyncTask<String, Void, String> {
        @Override protected void onPreExecute() {
            progressiebalk.setVisibility(View.VISIBLE);
            webviewcontainer.setVisibility(View.GONE);
            tekstverwachting.setVisibility(View.GONE);
            tekstverwachtingregio.setVisibility(View.GONE);
        } @Override protected String doInBackground(String... URL) {

            String imgurl = URL[0];
            InputStream inputStream = null;
            String result = "";
            try {
                // fetch the data
                inputStream = Globals.OpenHttpConnection(imgurl);
            }

            catch (IOException e1) {
                // Empty result on connection failure; onPostExecute then fails to parse it.
                return result;
            }
            try {
                // parse it
                InputStreamReader isr = new InputStreamReader(inputStream);
                int charRead;
                result = "";
                char[] inputBuffer = new char[1000];

                // Same chunked read and error mapping as readJSONAsync: an empty string on a read
                // failure, the fallback text on other exceptions.
                try {
                    while ((charRead = isr.read(inputBuffer)) > 0) {

                        //---convert the chars to a String---
                        String readString = String.copyValueOf(inputBuffer, 0, charRead);
                        result += readString;
                        inputBuffer = new char[1000];
                    }

                    inputStream.close();

                } catch (IOException e) {
                    result = "";
                    inputStream.close();
                }
            } catch (Exception e) {
                result = "Geen tekst beschikbaar (Internetverbinding?)";
            }
            return result;
        } @Override protected void onPostExecute(String result) {
            // The region panel is shown before parsing, so on bad input it keeps whatever text its
            // views already held.
            progressiebalk.setVisibility(View.GONE);
            webviewcontainer.setVisibility(View.GONE);
            tekstverwachting.setVisibility(View.GONE);
            tekstverwachtingregio.setVisibility(View.VISIBLE);
            try {
                // Expects an object whose wetterlage key holds an array. An empty or fallback
                // result throws JSONException, which is logged and leaves the views unchanged;
                // UpdateJSON then reads only the first element.
                JSONObject jsonRootObject = new JSONObject(result);
                JSONArray wetterlage = jsonRootObject.getJSONArray("wetterlage");
                UpdateJSON(wetterlage);
            } catch (JSONException e) {
                e.printStackTrace();

            }

        }
    }
}
