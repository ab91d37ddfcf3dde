/*
 * Shows a radar image widget. For each instance, onUpdate builds the layout, using a compact
 * variant on some screens when compatibility mode is off, shows a progress indicator and binds the
 * image to the MAIN broadcast. When the "widget" preference is 0 and a network is up,
 * DownloadImageTask fetches the image through OpenHttpConnection, blocking for up to four seconds,
 * and the widget shows it with an "(HH:mm)" stamp; when there is no network or no image, a
 * placeholder appears. onReceive opens the main activity on MAIN and hands every broadcast to the
 * superclass.
 */
package com.callafen.wetterlive;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class WeerWidgetRadar extends AppWidgetProvider {

    private ConnectivityManager connMgr;
    private NetworkInfo network_info;
    public static ComponentName thisWidget;
    private boolean blnNetworkAccess = false;
    /**
     * Rebuilt on each loop pass in onUpdate; the last instance's build is the one finally pushed
     * to all instances.
     */
    public static RemoteViews remoteViews;
    public static String VORIGE = "Vorige";
    public static String VOLGENDE = "Volgende";
    public static String MAIN = "Main";
    int teller=0;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            //HAUPTAPP
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_radar);

            //Prüfen, ob Bildschirmgröße 7 Zoll reicht
            //MiniRadar bei kleinen Displays anpassen.
            //SONDERVERSION FÜR S4 MINI: Wenn Auflösung zu schlecht, mini-Bild nehmen

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true, so the screen-size check runs only when the user has turned
            // compatibility mode off.
            boolean compat=prefs.getBoolean("compatmodus",true);

            if (compat==false) {
                try {
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
                    int screenHeight = displaymetrics.heightPixels;
                    int screenWidth = displaymetrics.widthPixels;

                    //S4 mini 540x960
                    if (screenHeight < 721||screenWidth > 1100) { //auch Tablets dürfen nicht erreicht werden;
                        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_radar_klein);
                    }
                } catch (Exception e) {
                }
            }


            // The progress indicator is made visible first, so the push below shows it while the
            // download runs.
            remoteViews.setViewVisibility(R.id.progressie, View.VISIBLE);



            //Main App Activeren
            Intent intentMain = new Intent(context, WeerWidgetRadar.class);
            intentMain.setAction(MAIN);
            PendingIntent pendingIntentMain = PendingIntent.getBroadcast(context, appWidgetId, intentMain, PendingIntent.FLAG_CANCEL_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.image, pendingIntentMain);

            // WIDGET UPDATEN
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
            // Holds the ComponentName that the final push targets, covering every instance of this
            // provider.
            thisWidget = new ComponentName(context, WeerWidgetRadar.class);

            SharedPreferences prefsl = PreferenceManager.getDefaultSharedPreferences(context);
            // Parsed outside the try, so a non-numeric value throws out of onUpdate. A value other
            // than 0 with a network up skips the download and leaves the progress indicator
            // visible.
            int extras=Integer.parseInt(prefsl.getString("widget","0"));
            try {
                connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                network_info = connMgr.getActiveNetworkInfo();
                if (network_info != null && network_info.isConnectedOrConnecting()) {
                    blnNetworkAccess=true;

                    if (blnNetworkAccess == true) {

                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inSampleSize = 1;
                            if (extras == 0) {
                                String image_URLwidget = "http://weather-api.example/weer/de-weerimg.php?pagina=PassthroughBuienradar";

                                // get() waits for the download to finish, at most 4 s. A failed
                                // download delivers a null bitmap.
                                Bitmap bm = new DownloadImageTask().execute(image_URLwidget).get(4, TimeUnit.SECONDS);

                                // No picture: the block below shows geenbeeld, as when offline,
                                // and no time.
                                if (bm == null) {
                                    blnNetworkAccess = false;
                                } else {
                                remoteViews.setViewVisibility(R.id.progressie, View.INVISIBLE);
                                remoteViews.setImageViewBitmap(R.id.image, bm);

                                //(15:20)
                                String haakOpen="(";
                                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                                String tijd=dateFormat.format(new Date());
                                String haakDicht=")";

                                remoteViews.setTextViewText(R.id.bijgewerkt, haakOpen+tijd+haakDicht);

                                //Ab jetzt voraus auf “Aktuell” schalten.
                                SharedPreferences.Editor editor=prefsl.edit();
                                editor.putInt("voorwaarts", 6);

                                editor.commit();
                                }


                            }




                    }
                }

                    //Wenn nicht geladen werden kann
                    if (blnNetworkAccess == false) {

                        // Reached when offline or when the download returned null. The image
                        // becomes the placeholder and the time stamp text stays unchanged.
                        remoteViews.setViewVisibility(R.id.progressie, View.INVISIBLE);
                        remoteViews.setImageViewResource(R.id.image, R.drawable.geenbeeld);
                        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                        String tijd=dateFormat.format(new Date());

                    }

            }
            //Für den Fall, dass das Netzwerk ausfällt
            catch (Exception e) {
            }
            // If the download wait timed out, control skipped straight from the outer catch to
            // here, so the progress indicator stays visible and the old image is pushed again.
            try {
                appWidgetManager.updateAppWidget(thisWidget, remoteViews);
            }
            catch (Exception e) {

            }


        }
    }


    //Auf Button-Klick und Systembefehle reagieren


    public void onReceive(Context context, Intent intent) {
        // Opens the main activity in a new task. Every action, MAIN included, then goes to
        // super.onReceive, which dispatches the standard widget updates.
        if (intent.getAction().equals(MAIN)) {
            // Your code to execute when Button is clicked
            Log.i("onReceive", MAIN);

            Intent intentMain = new Intent(context, HoofdActivity.class);
            context.startActivity(intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        super.onReceive(context, intent);
    }



    /**
     * Issues a GET with 5-second connect and read timeouts. It returns the body stream only on
     * HTTP 200 and null for any other status or exception. These limits are longer than onUpdate's
     * four-second wait, so a slow server times out the caller first.
     */
    private InputStream OpenHttpConnection(String strURL) throws IOException{
        InputStream inputStream = null;
        URL url = new URL(strURL);
        URLConnection conn = url.openConnection();

        try{
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            httpConn.setRequestMethod("GET");
            httpConn.setConnectTimeout(5000);
            httpConn.setReadTimeout(5000);
            httpConn.connect();

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            } else {
                httpConn.disconnect();
            }
        }
        catch (Exception ex){

        }
        return inputStream;
    }




    /**
     * Downloads and decodes one image at full size. A null stream or undecodable data leaves bmImg
     * null, and the failing close is caught, so the caller receives null.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {
            Bitmap bmImg = null;

            InputStream in = null;
            BitmapFactory.Options bmOptions= new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;
            try {
                in = OpenHttpConnection(url[0]);
                bmImg = BitmapFactory.decodeStream(in, null, bmOptions);
                in.close();

            } catch (Exception e1) {
            }
            return bmImg;
        }

    }

    public static boolean isInternetReachable() {
        return true;
    }


}
