/*
 * Draws a small home-screen weather widget and fills it from a JSON weather feed. onUpdate picks a
 * layout by the black-text preference and wires every tap target to broadcasts back to this
 * provider. It then either shows an upgrade prompt or, when the "gekocht" preference is set, calls
 * UpdateLocatie. UpdateLocatie picks coordinates from the stored own location, the last known
 * network or passive fix, or fixed defaults, and passes the feed URL to UpdateJSON. UpdateJSON
 * downloads the feed through readJSONFeed, writes place, temperature, wind and icon into the
 * shared static views, and pushes them to every instance. onReceive routes the buy, main and
 * refresh actions and connectivity changes.
 */
package com.callafen.wetterlive;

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
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeerWidgetLive_klein extends AppWidgetProvider {

    /**
     * Shared by all methods: onUpdate creates it and UpdateJSON only mutates it, so a feed update
     * needs onUpdate to have run in this process first. If views is still null, the first setter
     * throws, UpdateJSON's outer catch swallows it, and the widget keeps what it showed.
     */
    public static RemoteViews views;
    /**
     * Action strings carried by the PendingIntents built in onUpdate and builKoopWidget and
     * compared one by one in onReceive.
     */
    public static String KOPEN = "Kopen";
    public static String MAIN = "Main";
    public static String VERVERSEN = "Verversen";
    private ConnectivityManager connMgr;
    private NetworkInfo network_info;
    /**
     * Only ever assigned true in this class, so after one successful network check a later check
     * that finds no network leaves true in place on the same instance.
     */
    private boolean blnNetworkAccess = false;
    //Notificationid
    private final static int NotificationId = 1;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default false selects the normal layout; true selects the black-text variant, which must
        // contain the same view ids because the rest of the code addresses both alike.
        boolean zwartetekst = prefs.getBoolean("widgettxtzwart",false);

        if (zwartetekst==false) {
            // A fresh RemoteViews on every onUpdate, so texts, visibilities and click bindings
            // from earlier passes are not carried over.
            views = new RemoteViews(context.getPackageName(),
                    R.layout.widgetlive_klein);
        } else {
            views = new RemoteViews(context.getPackageName(),
                    R.layout.widgetlive_klein_zwarte_tekst);
        }

        final int N = appWidgetIds.length;

        // The transparent background is set only when the preference is true; otherwise whatever
        // background the chosen layout defines stays.
        if (prefs.getBoolean("MWtransparant",false)==true) {
            //TRANSPARANT
            views.setInt(R.id.widgetlivelayout, "setBackgroundResource", R.drawable.widget_achtergrond_transparent);
        }

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Binds the buy action first so the main-app bindings below can override it:
            // plaatsnaam ends up opening the main app, while uitleg and the layout background stay
            // on buy.
            builKoopWidget(context, appWidgetId);  //Koop Widget activeren

            // Verversen Widget activeren
            Intent intentVerversen = new Intent(context, WeerWidgetLive_klein.class);
            intentVerversen.setAction(VERVERSEN);
            // The widget id as request code keeps each instance's PendingIntents apart; the three
            // actions differ, so they never replace one another, and FLAG_CANCEL_CURRENT swaps out
            // any older intent with the same id and action.
            PendingIntent pendingIntentVerversen = PendingIntent.getBroadcast(context, appWidgetId, intentVerversen, PendingIntent.FLAG_CANCEL_CURRENT);

            //Main App Activeren
            Intent intentMain = new Intent(context, WeerWidgetLive_klein.class);
            intentMain.setAction(MAIN);
            PendingIntent pendingIntentMain = PendingIntent.getBroadcast(context, appWidgetId, intentMain, PendingIntent.FLAG_CANCEL_CURRENT);

            // Tapping the icon requests a refresh; tapping any of the text fields opens the main
            // activity.
            views.setOnClickPendingIntent(R.id.image, pendingIntentVerversen);
            views.setOnClickPendingIntent(R.id.samenvatting, pendingIntentMain);
            views.setOnClickPendingIntent(R.id.plaatsnaam, pendingIntentMain);
            views.setOnClickPendingIntent(R.id.temperatuur, pendingIntentMain);
            views.setOnClickPendingIntent(R.id.windrichting, pendingIntentMain);
            views.setOnClickPendingIntent(R.id.windsnelheid, pendingIntentMain);
        }

        boolean gekocht = prefs.getBoolean("gekocht", false);

        // Not purchased: readings and icon are hidden, the place field turns into the upgrade
        // label and uitleg carries the explanation.
        if (gekocht==false) {
            views.setTextViewText(R.id.plaatsnaam, " Upgrade nu!");

            views.setViewVisibility(R.id.temperatuur,View.GONE);
            views.setViewVisibility(R.id.windrichting,View.GONE);
            views.setViewVisibility(R.id.windsnelheid,View.GONE);
            views.setViewVisibility(R.id.image,View.GONE);

            String uitleg = "Mini-Wetterstation\n= Pro (klick).";
            views.setImageViewResource(R.id.image, R.drawable.grote_iconen_halfbewolkt);

            views.setTextViewText(R.id.uitleg, uitleg);

        } else {
            // Runs synchronously and may block on the feed download for up to four seconds.
            // Whatever UpdateJSON wrote into views is included in the push below.
            UpdateLocatie(context);
            views.setViewVisibility(R.id.uitleg,View.GONE);
        }
        // Called once after the loop, so every id in this batch receives the same views object.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * Points the explanation text, place name and whole layout at the KOPEN broadcast for one
     * widget id; it writes into the static views, so it must run after onUpdate has created them.
     */
    private void builKoopWidget(Context context, int appWidgetId) {
        Intent intentPlay = new Intent(context, WeerWidgetLive_klein.class);
        intentPlay.setAction(KOPEN);
        PendingIntent pendingIntentPlay = PendingIntent.getBroadcast(context, appWidgetId, intentPlay, PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.uitleg, pendingIntentPlay);
        views.setOnClickPendingIntent(R.id.plaatsnaam, pendingIntentPlay);
        views.setOnClickPendingIntent(R.id.widgetlivelayout, pendingIntentPlay);
    }

    @SuppressWarnings("deprecation")
    private void UpdateJSON(Context context, String gpstxt) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String readWetterFeed=null;

        try {
            // get() makes this method wait until the background download has finished, at most
            // 4 s, so everything below runs with the complete feed text or with null after an
            // interruption, execution failure or timeout.
            readWetterFeed = new readJSONFeed().execute(gpstxt).get(4, TimeUnit.SECONDS);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        } catch (ExecutionException | TimeoutException e1) {
            e1.printStackTrace();
        }

        // A null feed after a timeout, a non-array body or a missing key all throw here and end in
        // the outer catch, leaving the widget as it was last pushed.
        try {

            JSONArray jsonArray = new JSONArray(readWetterFeed);
            // Only the first array element is read; an empty array throws in getJSONObject and
            // goes to the outer catch.
            for (int i = 0; i < 1; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String stadt = jsonObject.getString("plaats");
                // An empty plaats leaves the place label untouched.
                if (!stadt.equals("")) {

                    //Eigener Standort
                    boolean eigenlocatie=prefs.getBoolean("ZelfLocatieKiezen",false);
                    String lat=prefs.getString("eigenlat",null);
                    String loc=prefs.getString("eigenloc",null);
                    // The stored own-location name replaces the feed's place only when the
                    // own-location switch is on and a latitude is stored, matching the condition
                    // UpdateLocatie uses to choose coordinates.
                    if (eigenlocatie==true && lat!=null) {
                        views.setTextViewText(R.id.plaatsnaam, loc);
                    } else {
                        views.setTextViewText(R.id.plaatsnaam, stadt);
                    }

                }
                String temp = jsonObject.getString("temp");
                // Appends a degree sign and C, so a temp of "21" displays as "21°C".
                views.setTextViewText(R.id.temperatuur,temp + "" + '\u00B0' + "C");

                String windr = jsonObject.getString("windr");
                // Every "Sud" in the direction text becomes "Süd", for example "Sudwest" becomes
                // "Südwest".
                windr=windr.replace("Sud","S\u00fcd");
                views.setTextViewText(R.id.windrichting, windr);

                // Selects the unit by string value: "0" shows winds with " b", "1" windk with
                // "knt", "2" and "3" parse windkmh or windms. Any other value leaves the speed
                // text unchanged.
                String windschakelaar=prefs.getString("windschakelaar", "0");

                if (windschakelaar.equals("0")) {
                    String winds = jsonObject.getString("winds");
                    views.setTextViewText(R.id.windsnelheid, winds + " b");
                }
                if (windschakelaar.equals("1")) {
                    String winds = jsonObject.getString("windk");
                    views.setTextViewText(R.id.windsnelheid, winds +"knt");
                }
                if (windschakelaar.equals("2")) {
                    try {
                        // Rounded to a whole number, so 12.6 shows as "13 k". A missing or
                        // non-numeric field is caught silently and the previous speed text stays.
                        Double windsd = Double.parseDouble(jsonObject.getString("windkmh"));
                        String winds = String.format("%1$.0f", windsd);
                        views.setTextViewText(R.id.windsnelheid, winds + " k");
                    } catch (Exception e) {
                    }
                }
                if (windschakelaar.equals("3")) {
                    try {
                        Double windsd = Double.parseDouble(jsonObject.getString("windms"));
                        String winds = String.format("%1$.0f", windsd);
                        views.setTextViewText(R.id.windsnelheid, winds + " m");
                    } catch (Exception e) {
                    }
                }
                //Bild
                boolean hires=prefs.getBoolean("HiResIconen",true);
                String afbeelding;
                // High-resolution icons are the default. An image value v resolves to the drawable
                // named "grote_iconen_v"; otherwise v is used directly as the drawable name.
                if (hires==true) {
                    afbeelding = "grote_iconen_" + jsonObject.getString("image");
                } else {
                    afbeelding = jsonObject.getString("image");
                }

                // getIdentifier returns 0 when no drawable of that name exists in this package.
                int id = context.getResources().getIdentifier(afbeelding, "drawable", context.getPackageName());
                views.setImageViewResource(R.id.image, id);

                //WIDGET AKTUALISIEREN
                try {
                    // Pushes to every instance of this provider by ComponentName, not just the ids
                    // passed to onUpdate.
                    AppWidgetManager manager=AppWidgetManager.getInstance(context);
                    ComponentName thisWidget=new ComponentName(context,WeerWidgetLive_klein.class);
                    manager.updateAppWidget(thisWidget, views);
                } catch (Exception e) {
                }

            } //jsonArray

        } catch (Exception e) {
            try {
                prefs.getBoolean("gekocht", false);
            } catch (Exception ee) {
                //sonstiger Fehler
            }
        }
    }

    /**
     * The action checks are independent ifs, so a connectivity broadcast both triggers
     * UpdateLocatie and falls through to the network check and to super. Only VERVERSEN skips
     * super.onReceive.
     */
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean gekocht = prefs.getBoolean("gekocht", false);

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Runs regardless of the purchase flag, unlike the manual refresh.
            UpdateLocatie(context);
        }
        if (intent.getAction().equals(KOPEN)) {
            // Your code to execute when Button is clicked
            Log.i("onReceive", MAIN);

            Intent intentMain = new Intent(context, BillingActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a broadcast
            // context rather than from an activity.
            context.startActivity(intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        if (intent.getAction().equals(MAIN)) {
            // Your code to execute when Button is clicked
            Log.i("onReceive", MAIN);

            Intent intentMain = new Intent(context, HoofdActivity.class);
            context.startActivity(intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        if (intent.getAction().equals(KOPEN)==false && intent.getAction().equals(MAIN)==false && intent.getAction().equals(VERVERSEN)==false) {
            // Jedes Update prüft Verbindung
            connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            network_info = connMgr.getActiveNetworkInfo();
            if (network_info != null && network_info.isConnected()) {
                blnNetworkAccess=true;
                if (blnNetworkAccess == true) {
                }
            }
        }

        if (intent.getAction().equals(VERVERSEN)) {
            // Your code to execute when Button is clicked
            Log.i("onReceive", VERVERSEN);
            // Refetches only when purchased. The confirmation toast appears whenever a network is
            // connected, even if nothing was fetched.
            if (gekocht==true) UpdateLocatie(context);

            connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            network_info = connMgr.getActiveNetworkInfo();
            if (network_info != null && network_info.isConnected()) {
                blnNetworkAccess=true;
                if (blnNetworkAccess == true) {
                    //Wenn man auf manuallem Update ist, wird man sehen wollen, ob er läuft
                    Toast.makeText(context, R.string.t4, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // For every action except VERVERSEN, the superclass dispatches the standard widget
            // broadcasts, so an update broadcast still reaches onUpdate.
            super.onReceive(context, intent);
        }
    }

    //Update-Prozess
    public void UpdateLocatie(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean eigenlocatie=prefs.getBoolean("ZelfLocatieKiezen",false);
        String lat=prefs.getString("eigenlat",null);
        String lon=prefs.getString("eigenlon",null);
        //Wenn eigenlocatie zutrifft, kein GPS und lat umgehen
        if (eigenlocatie==true && lat!=null) {
            String gpstxt="http://weather-api.example/weer/json-liveweer-de.php?v=2&lat=" + lat + "&long=" + lon;
            //Netzwerkprüfung
            connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            network_info = connMgr.getActiveNetworkInfo();
            if (network_info != null && network_info.isConnectedOrConnecting()) {
                blnNetworkAccess=true;
            }
            if (blnNetworkAccess==true) {
                UpdateJSON(context, gpstxt);
            }

        } else {
            //NORMALE Verfahrensweise -> ohne Eigenlocation
            LocationManager mlocManager;

            mlocManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            // The listener exists only between the requests below and removeUpdates. The
            // coordinates actually used come from getLastKnownLocation, not from its callback.
            LocationListener mlocListener = new MyLocationListener();
            try {
                try {
                    // Zero minimum time and distance. An unknown provider throws
                    // IllegalArgumentException, which shows the t1 toast and then continues with
                    // the last-known lookup.
                    mlocManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, mlocListener);
                    mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);

                } catch (IllegalArgumentException e) {
                    Log.i ("NUMMER","12");
                    Toast.makeText(context, R.string.t1, Toast.LENGTH_LONG).show();
                }


                // A null last fix makes getTime throw, which sends control to the default-location
                // catch below.
                Location currentLocation = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                long time = currentLocation.getTime();
                // A network fix older than 3600000 ms (one hour) is replaced by the passive
                // provider's last fix. For example, a 90-minute-old fix switches to passive, while
                // a 30-minute-old one is kept.
                if (System.currentTimeMillis()-time>3600000) {
                    currentLocation = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
                String myLat = String.valueOf(currentLocation.getLatitude());

                String myLong = String.valueOf(currentLocation.getLongitude());
                String gpstxt = "http://weather-api.example/weer/json-liveweer-de.php?v=2&lat=" + myLat + "&long=" + myLong;
                //Netzwerkprüfung
                connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                network_info = connMgr.getActiveNetworkInfo();
                if (network_info != null && network_info.isConnectedOrConnecting()) {
                    blnNetworkAccess=true;
                }
                if (blnNetworkAccess==true) {
                    UpdateJSON(context, gpstxt);
                }
                // Listener removal happens on both the success path and the catch path.
                mlocManager.removeUpdates(mlocListener);

            } catch (Exception e) {
                mlocManager.removeUpdates(mlocListener);
                //Frankfurt als default Standort
                String gpstxt="http://weather-api.example/weer/json-liveweer-de.php?v=2&lat=50.0957&long=8.777";
                //Netzwerkprüfung
                connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                network_info = connMgr.getActiveNetworkInfo();
                if (network_info != null && network_info.isConnectedOrConnecting()) {
                    blnNetworkAccess=true;
                }
                if (blnNetworkAccess==true)
                    UpdateJSON(context, gpstxt);
                //Keine Ortung möglich
                Toast.makeText(context, R.string.t1, Toast.LENGTH_LONG).show();
            }
        }
    }

    /* Class My Location Listener */

    public class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            loc.getLatitude();
            loc.getLongitude();
            String Text=   "http://weather-api.example/weer/json-liveweer-de.php?v=2&vh=ja&lat=" + loc.getLatitude() + "&long=" + loc.getLongitude();

        }

        private void setCurrentLocation(Location loc) {
        }

        /**
         * Saves the given text under the "locatie" key. commit writes synchronously and blocks
         * until the preference file is written.
         */
        public void ParseXML(Context context, String gpstxt) {
            //Standort in die SharedPreferences speichern
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("locatie", gpstxt);
            edit.commit();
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

    /**
     * Downloads the feed URL in URL[0] and returns the body as one string, reading 1000 characters
     * at a time. The result is "" if opening the connection throws, "" after a read error, and a
     * fixed notice text for any other exception; that notice is not JSON, so UpdateJSON keeps the
     * old values.
     */
    private class readJSONFeed extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... URL) {
            InputStream in = null;
            int BUFFER_SIZE = 1000;

            String s="";

            try {
                in = Globals.OpenHttpConnection(URL[0]);
            } catch (IOException e1) {
                return s;
            }

            try {
                InputStreamReader isr = new InputStreamReader(in);
                int charRead;
                s="";
                char[] inputBuffer = new char[BUFFER_SIZE];
                try {
                    // read returns -1 at end of stream, which ends the loop. Each chunk is copied
                    // up to charRead, so a partly filled buffer adds no stale characters.
                    while ((charRead = isr.read(inputBuffer)) > 0) {
                        //---convert the chars to a String---
                        String readString =
                                String.copyValueOf(inputBuffer, 0, charRead);
                        s += readString;
                        inputBuffer = new char[BUFFER_SIZE];
                    }
                    in.close();
                } catch (IOException e) {
                    s = "";
                    in.close();
                }
            } catch (Exception e) {
                s="Geen tekst beschikbaar (Internetverbinding?)";
            }
            return s;
        }
    }
}
