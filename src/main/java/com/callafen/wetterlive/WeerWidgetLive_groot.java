/*
 * Runs the large home-screen weather widget. onUpdate picks a RemoteViews layout from screen size,
 * device model, orientation and the black-text preference, and wires the click broadcasts. It then
 * shows either a purchase prompt or fresh data. A refresh goes through UpdateLocatie, which builds
 * a feed URL from stored coordinates, the last known location or fixed fallback coordinates;
 * UpdateJSON then checks the host, and UpdateJSONTwee downloads, parses and fills the views. Each
 * network step is an AsyncTask whose result is awaited with get() for up to 4 s, so the calling
 * thread blocks. The static views object is shared: onUpdate creates it, and UpdateJSONTwee writes
 * into it and pushes it to every instance of this provider.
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
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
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

public class WeerWidgetLive_groot extends AppWidgetProvider {
	/**
	 * Only ever set to true, never reset. Once any check in this instance sees a connection, later
	 * UpdateLocatie calls run UpdateJSON even if their own check finds no network.
	 */
	private boolean blnNetworkAccess = false;
	private static final int NotificationId = 1;
	/**
	 * Action strings set on the click broadcasts by onUpdate and matched in onReceive: KOPEN opens
	 * BillingActivity, MAIN opens HoofdActivity, and VERVERSEN triggers a location refresh.
	 */
	public static String KOPEN = "Kopen";
	public static String MAIN = "Main";
	public static String VERVERSEN = "Verversen";
	private ConnectivityManager connMgr;
	private NetworkInfo network_info;
	/**
	 * Static so that UpdateJSONTwee, reached later through UpdateLocatie, edits the same
	 * RemoteViews that onUpdate built. It must be set by onUpdate before a refresh path touches
	 * it; if it is still null, the refresh fails inside a swallowed catch.
	 */
	public static RemoteViews views;
	

	/**
	 * Rebuilds the views for all given widget ids. For purchased users it refreshes data
	 * synchronously through UpdateLocatie before the final updateAppWidget call; otherwise it
	 * hides the data fields and shows the purchase text.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		// Any failure in picking a layout is swallowed, leaving views as whatever an earlier call
		// stored; the setInt and click wiring below use that object.
		try {
			//Prüfen ob Tablet ist
			boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			//Prüfen ob schwarze Schrift auf Widget verwendet wird
			boolean zwartetekst = prefs.getBoolean("widgettxtzwart", false);
			// Prüfen ob Tablet liegend ist
			int rotation = context.getResources().getConfiguration().orientation;
			// Because && binds tighter than ||, an xlarge screen takes the first branch in any
			// orientation, while the listed model codes only do so in landscape. For example,
			// SM-T310 in portrait gets the phone layouts.
			String device = Build.DEVICE;
			// Android Tabletts
			if (xlarge
					|| (device.equals("GT-P6800")
							|| device.equals("GT-P6810")
							|| device.equals("SM-T310")
							|| device.equals("SM-T211")
							|| device.equals("ME371MG")
							|| device.equals("lt01wifi")
							|| device.equals("razorg")
							|| device.equals("razor")
							|| device.equals("manta") || device.equals("grouper"))
					&& rotation == Configuration.ORIENTATION_LANDSCAPE) {
				// Tablet liegend oder portrait verwenden
				if (zwartetekst == false) {
					// With the default text colour both branches inflate the same layout; only the
					// black-text choice differs between tablet and phone.
					views = new RemoteViews(context.getPackageName(),
							R.layout.widgetlive_groot_def);
					Log.i("NUMMER", "EEEn");
				} else {
					// Schwarze Schrift
					views = new RemoteViews(context.getPackageName(),
							R.layout.widgetlive_groot_zwarte_tekst_tablet);
				}
			} else {
				// Tablet liegend oder portrait verwenden
				if (zwartetekst == false) {
					views = new RemoteViews(context.getPackageName(),
							R.layout.widgetlive_groot_def);
					Log.i("NUMMER", "TWEE");
				} else {
					// Schwarze Schrift
					views = new RemoteViews(context.getPackageName(),
							R.layout.widgetlive_groot_zwarte_tekst);
				}
			}
		} catch (Exception e) {
		}

		// The transparent option replaces the background resource of the root layout id.
		boolean transp = prefs.getBoolean("Wtransparant", false);
		if (transp == true) {
			views.setInt(R.id.widgetlivelayout, "setBackgroundResource",
					R.drawable.widget_achtergrond_transparent);
		}
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {

			int appWidgetId = appWidgetIds[i];
			// One Intent is reused and its action changed before each getBroadcast. The action
			// takes part in Intent matching, so the three PendingIntents stay distinct even though
			// they share the widget id as request code; FLAG_CANCEL_CURRENT replaces any earlier
			// one with the same action and id.
			Intent playIntent = new Intent(context,
					WeerWidgetLive_groot.class);

			playIntent.setAction(KOPEN);
			PendingIntent playPendingIntent = PendingIntent.getBroadcast(
					context, appWidgetId, playIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			views.setOnClickPendingIntent(R.id.uitleg, playPendingIntent);

			playIntent.setAction(VERVERSEN);
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(
					context, appWidgetId, playIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.image, actionPendingIntent);
			// The data fields and the root layout all send MAIN; only the icon sends VERVERSEN,
			// and only the explanation text sends KOPEN.
			playIntent.setAction(MAIN);
			PendingIntent actionPendingIntent3 = PendingIntent.getBroadcast(
					context, appWidgetId, playIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.verversen, actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.luchtdruk, actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.luchtvochtigheid,
					actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.dauwpunt, actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.zicht, actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.samenvatting,
					actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.leeg, actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.plaatsnaam, actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.temperatuur, actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.windrichting, actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.windsnelheid, actionPendingIntent3);
			views.setOnClickPendingIntent(R.id.widgetlivelayout, actionPendingIntent3);
		}

		// get preferences
		boolean gekocht = prefs.getBoolean("gekocht", false);

		// Unpurchased: every data field and label is hidden, and uitleg shows the purchase text,
		// whose click sends KOPEN.
		if (gekocht == false) {
			views.setTextViewText(R.id.plaatsnaam, "Jetzt aktivieren");
			// Widget leeren und "Kaufen" einsetzen
			views.setViewVisibility(R.id.temperatuur, View.INVISIBLE);
			views.setViewVisibility(R.id.windrichting, View.INVISIBLE);
			views.setViewVisibility(R.id.windsnelheid, View.INVISIBLE);
			views.setViewVisibility(R.id.verversen, View.INVISIBLE);
			views.setViewVisibility(R.id.dauwpunt, View.INVISIBLE);
			views.setViewVisibility(R.id.luchtdruk, View.INVISIBLE);
			views.setViewVisibility(R.id.luchtvochtigheid, View.INVISIBLE);
			views.setViewVisibility(R.id.zicht, View.INVISIBLE);
			views.setViewVisibility(R.id.zonop, View.INVISIBLE);
			views.setViewVisibility(R.id.zononder, View.INVISIBLE);
			views.setViewVisibility(R.id.samenvatting, View.INVISIBLE);
			views.setViewVisibility(R.id.extra1, View.INVISIBLE);
			views.setViewVisibility(R.id.extra2, View.INVISIBLE);
			views.setViewVisibility(R.id.extra3, View.INVISIBLE);
			views.setViewVisibility(R.id.extra4, View.INVISIBLE);
			views.setViewVisibility(R.id.extra5, View.INVISIBLE);
			views.setViewVisibility(R.id.extra6, View.INVISIBLE);
			views.setViewVisibility(R.id.extra7, View.INVISIBLE);
			String uitleg = "Ihre persönliche Pro-Wetterstation steht Ihnen in der Premium-Version von Das Wetter Live zur Verfügung (klicken Sie hier).";
			views.setTextViewText(R.id.uitleg, uitleg);
			views.setImageViewResource(R.id.image,
					R.drawable.grote_iconen_halfbewolkt);
		}

		// UpdateLocatie runs synchronously and may already push views to all instances; uitleg is
		// hidden afterwards, so the final update carries both the new data and the hidden
		// explanation.
		if (gekocht == true) {
			// Neueste Wetterdaten anzeigen
			UpdateLocatie(context);
			views.setViewVisibility(R.id.uitleg, View.GONE);

		}
		// Update
		appWidgetManager.updateAppWidget(appWidgetIds, views);

	} // end public void onUpdate

	/**
	 * Gate for UpdateJSONTwee: it waits up to 4 s for checkBeschikbaarheid and continues only on
	 * true. A timeout, interruption or failed task makes get() throw, the exception is dropped,
	 * and the widget keeps its previous contents.
	 */
	private void UpdateJSON(Context context, String gpstxt) {
		Boolean netwerk = null;
		try {
			// Both waits are limited to 4 s, so that together they stay within the receiver's 10 s.
			netwerk = new checkBeschikbaarheid().execute().get(4, TimeUnit.SECONDS);
			if (netwerk) {
				UpdateJSONTwee(context, gpstxt);
			}
		} catch (Exception e) {
		}
	} // Ende UpdateJSON

	/**
	 * Fetches the feed for gpstxt, parses it as a JSON array and copies fields of the first
	 * element into views. Most fields sit in their own try, so a missing key only skips that
	 * field. Finally it pushes views to every instance of this provider.
	 */
	private void UpdateJSONTwee(Context context, String gpstxt) {
		Log.i("UpdateJSON PRO", "WIDGET");
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String readWetterFeed = null;

		try {
			
			// On timeout readWetterFeed stays null, the JSONArray constructor below throws, and
			// the outer catch ends the method with nothing pushed. An empty string or the reader's
			// fallback message fails the same way.
			readWetterFeed = new readJSONFeed().execute(gpstxt).get(4, TimeUnit.SECONDS);

		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException | TimeoutException e1) {
			e1.printStackTrace();
		}
		
		try {
			JSONArray jsonArray = new JSONArray(readWetterFeed);
			// The loop runs once, so only element 0 of the array is used.
			for (int i = 0; i < 1; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				// stadt

				String stadt = jsonObject.getString("plaats");
				// An empty plaats leaves the name field and its text size unchanged.
				if (!stadt.equals("")) {
					// Schalter Zelf Locatie wählen
					boolean eigenlocatie = prefs.getBoolean(
							"ZelfLocatieKiezen", false);
					// Gewünschte Koordinaten
					String lat = prefs.getString("eigenlat", null);
					// Gewünschter Standort
					String loc = prefs.getString("eigenloc", null);
					// Own-location mode shows the stored place name, but only when eigenlat is
					// also stored; otherwise the feed's plaats is shown.
					if (eigenlocatie == true && lat != null) {
						views.setTextViewText(R.id.plaatsnaam, loc);
					} else {
						views.setTextViewText(R.id.plaatsnaam, stadt);
					}

					// Text adjustieren
					try {
						boolean xlarge = ((context.getResources()
								.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
						// Textgröße adjustieren
						int len = loc == null ? 0 : loc.length();
						int len2 = stadt.length();
						// The size uses both the stored name and the feed name, even when the
						// stored name is not displayed. Example: no stored name (length 0) and a
						// 17-character stadt on a phone: the first test fails, 14f is set, and
						// then the >16 test overrides it with 11f. An xlarge screen always gets
						// 18f.
						if ((len <= 10 && len2 <= 10) || xlarge) {
							views.setFloat(R.id.plaatsnaam, "setTextSize",
									18f);
						} else {
							if ((len > 10 || len2 > 10) && xlarge == false) {
								views.setFloat(R.id.plaatsnaam, "setTextSize",
										14f);
							}
							if ((len > 16 || len2 > 16) && xlarge == false) {
								views.setFloat(R.id.plaatsnaam, "setTextSize",
										11f);
							}
						}
					} catch (Exception e) {
					}

				} // Ende stadt.equals("")

				// samenvatting

				try {
					String samenv = jsonObject.getString("samenv");
					views.setTextViewText(R.id.samenvatting, samenv);
				} catch (Exception e) {
				}
				// temperatuur

				try {
					String temp = jsonObject.getString("temp");
					views.setTextViewText(R.id.temperatuur, temp + "°C");
				} catch (Exception e) {
				}

				// Windrichting
				try {
					jsonObject.getString("windr");
					// get windr
					String windr = jsonObject.getString("windr");
					// Turns the feed's direction into a drawable name: the text is lower-cased,
					// south is written as z, and the spelled-out German names are reduced to
					// letters. For example, SSW becomes ssw and then zw; Sud becomes Süd, then
					// süd, then z.
					if (windr.equals("Sud")) {
						windr = "Süd";
					}
					String windrichting = windr.toLowerCase();
					if (windrichting.equals("ssw")) {
						windrichting = "zw";
					}
					if (windrichting.equals("nnw")) {
						windrichting = "nw";
					}
					if (windrichting.equals("sso")) {
						windrichting = "zo";
					}
					if (windrichting.equals("nno")) {
						windrichting = "no";
					}
					if (windrichting.equals("nord")) {
						windrichting = "n";
					}
					if (windrichting.equals("süd")) {
						windrichting = "z";
					}
					if (windrichting.equals("s")) {
						windrichting = "z";
					}
					if (windrichting.equals("west")) {
						windrichting = "w";
					}
					if (windrichting.equals("so")) {
						windrichting = "zo";
					}
					if (windrichting.equals("sw")) {
						windrichting = "zw";
					}
					if (windrichting.equals("ost")) {
						windrichting = "o";
					}

					Log.i("Abbildung ist", windrichting); // Debuggen
					// getIdentifier returns 0 when no drawable has that name.
					int id = context.getResources().getIdentifier(
							windrichting, "drawable",
							context.getPackageName());
					views.setImageViewResource(R.id.windview, id);
				} catch (Exception e) {
				}

				// get windschakelaar

				String windschakelaar = prefs.getString("windschakelaar",
						"0");
				// windsnelheid
				if (windschakelaar.equals("0")) {
					// Unlike most fields this read is not wrapped in its own try, so a missing
					// winds or windk key throws to the outer catch. Everything below is then
					// skipped, including the final widget push.
					String winds = jsonObject.getString("winds");
					views.setTextViewText(R.id.windsnelheid, winds + " bft");
				}
				// windsnelheid_knoten
				if (windschakelaar.equals("1")) {
					String winds = jsonObject.getString("windk");
					views.setTextViewText(R.id.windsnelheid, winds + " knt");
				}

				// windsn. km/h
				if (windschakelaar.equals("2")) {
					
					try {
						// Rounded to a whole number with %.0f, so 12.6 shows as 13. A missing or
						// non-numeric value leaves the previous text.
						Double windsd = Double.parseDouble(jsonObject
								.getString("windkmh"));
						String winds = String.format("%1$.0f", windsd);
						views.setTextViewText(R.id.windsnelheid, winds
								+ " km/h");
					} catch (Exception e) {
					}

				}
				// windsn. m/s
				if (windschakelaar.equals("3")) {
					
					try {
						Double windsd = Double.parseDouble(jsonObject
								.getString("windms"));
						String winds = String.format("%1$.0f", windsd);
						views.setTextViewText(R.id.windsnelheid, winds + " m/s");
					} catch (Exception e) {
					}
				}
				// Alarmmeldung
				
				String warnung = jsonObject.getString("alarm");
				// alarm is also read outside a field-level try, so a missing key ends the pass as
				// with winds above; only the value "1" shows the warning text.
				if (warnung.equals("1")) {
					views.setTextViewText(R.id.warnung, "Warnung");
				} else {
					views.setTextViewText(R.id.warnung, "");
				}
				// luftdruck

				try {
					// getInt yields an int, so a fractional pressure shows without its decimals.
					String luchtd = String.valueOf(jsonObject
							.getInt("luchtd"));
					views.setTextViewText(R.id.luchtdruk, luchtd + " hPa");
				} catch (Exception e) {
				}

				// luftfeuchte
				try {
					String lv = jsonObject.getString("lv");
					views.setTextViewText(R.id.luchtvochtigheid, "" + lv);
				} catch (Exception e) {
				}

				// taupunkt
				try {
					String dauwp = jsonObject.getString("dauwp");
					views.setTextViewText(R.id.dauwpunt, dauwp + " °C");
				} catch (Exception e) {
				}
				// zicht
				try {
					String zicht = jsonObject.getString("zicht");
					views.setTextViewText(R.id.zicht, zicht + " km");
				} catch (Exception e) {
				}
				// Sonnenaufgang und Sonnenuntergang
				
				try {

					String sunup = jsonObject.getString("sup");
					String sununder = jsonObject.getString("sunder");

					views.setTextViewText(R.id.zonop, sunup);
					views.setTextViewText(R.id.zononder, sununder);

				} catch (Exception e) {
				}
				// Aktualisierung
				try {
					// Shows the device time of this refresh, not a time taken from the feed.
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					views.setTextViewText(R.id.verversen, sdf.format(new Date()));

				} catch (Exception e) {
				}
				// kurzverw
				try {
					String kverw = jsonObject.getString("verw");
					views.setTextViewText(R.id.kverw, ""+kverw);
				} catch (Exception e) {
				}

				// image
				try {
					// High-resolution icons are the default; they add the grote_iconen_ prefix to
					// the feed's image name to pick the large drawable set.
					boolean hires = prefs.getBoolean("HiResIconen", true);
					String afbeelding;
					if (hires) {
						afbeelding = "grote_iconen_"
								+ jsonObject.getString("image");
					} else {
						afbeelding = jsonObject.getString("image");
					}
					int id = context.getResources().getIdentifier(afbeelding,
							"drawable", context.getPackageName());

					views.setImageViewResource(R.id.image, id);
				} catch (Exception e) {
				}

				// Beschriftungen der Zeilen setzen
				views.setTextViewText(R.id.extra1, "Luftdruck:");
				views.setTextViewText(R.id.extra2, "Sicht:");
				views.setTextViewText(R.id.extra3, "Luftfeuchte:");
				views.setTextViewText(R.id.extra4, "Taupunkt:");
				views.setTextViewText(R.id.extra5, "Sonne auf:");
				views.setTextViewText(R.id.extra6, "Sonne unter:");
				views.setTextViewText(R.id.extra7, "Aktualisiert:");

				// ticker ***************************************
				try {
					String temp;
					String samenv;
					String windr;
					String winds;
					String afbeelding;
					// The ticker notification needs both the purchase flag and the ticker
					// preference. It uses the kleine_iconen_ icon set and the winds value,
					// whatever speed unit the widget shows.
					boolean ticker = prefs.getBoolean("ticker", false);

					boolean gekocht = prefs.getBoolean("gekocht", false);
					if (gekocht && ticker) {
						temp = jsonObject.getString("temp");
						samenv = jsonObject.getString("samenv");
						windr = jsonObject.getString("windr");
						winds = jsonObject.getString("winds");
						afbeelding = "kleine_iconen_"
								+ jsonObject.getString("image");
						String derest = samenv + ", wind: " + windr + " "
								+ winds;

						boolean eigenlocatie = prefs.getBoolean(
								"ZelfLocatieKiezen", false);
						// Gewünschte Koordinaten
						String lat = prefs.getString("eigenlat", null);
						// Gewünschter Standort
						String loc = prefs.getString("eigenloc", null);
						if (eigenlocatie == true && lat != null) {
							Notificatie(context, loc, temp, derest, afbeelding);
						} else {

							try {
								// Writes stadt to the name field again, so an empty plaats here
								// does blank the field.
								views.setTextViewText(R.id.plaatsnaam, stadt);
								Notificatie(context, stadt, temp, derest,
										afbeelding);
							} catch (Exception e) {
							}
						}
					}

				} catch (Exception e) {
				}

				// Jetzt updaten

				try {
					// The ComponentName form updates every placed instance of this provider, not
					// only the ids passed to onUpdate.
					AppWidgetManager manager = AppWidgetManager
							.getInstance(context);
					ComponentName thisWidget = new ComponentName(context,
							WeerWidgetLive_groot.class);
					manager.updateAppWidget(thisWidget, views);
				} catch (Exception e) {
				}

			} // Ende der for Schleife
		} catch (Exception e) {
		}

	}

	/**
	 * Handles the custom click actions and connectivity changes. Every action except VERVERSEN
	 * also reaches super.onReceive, which dispatches the standard widget broadcasts, such as
	 * updates, to onUpdate.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean gekocht = prefs.getBoolean("gekocht", false);

		// A connectivity change triggers a refresh for purchased and unpurchased users alike.
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			UpdateLocatie(context);
		} // end if(intent.getAction().equals(ConnectivityManager.CONNECT....

		if (intent.getAction().equals(KOPEN)) {
			Log.i("onReceive", MAIN);
			context.startActivity(new Intent(context, BillingActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} // end KOPEN

		if (intent.getAction().equals(MAIN)) {
			Log.i("onReceive", MAIN);
			context.startActivity(new Intent(context, HoofdActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} // end MAIN

		// For any action other than the three click actions, this block only records the
		// connection state in blnNetworkAccess.
		if (!intent.getAction().equals(KOPEN)
				&& !intent.getAction().equals(MAIN)
				&& !intent.getAction().equals(VERVERSEN)) {
			// Prüfen ob Netzwerkverbindung vorhanden ist

			connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			network_info = connMgr.getActiveNetworkInfo();

			if (network_info != null) {
				if (network_info.isConnected()) {
					// Netzwerk ist verbunden
					blnNetworkAccess = true;
					if (blnNetworkAccess) {
					}
				}
			} // network available
		}

		if (intent.getAction().equals(VERVERSEN)) {

			Log.i("onReceive", VERVERSEN);
			LocationManager mlocManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			LocationListener mlocListener = new MyLocationListener();
			// The network listener is registered just for the span of the synchronous
			// UpdateLocatie call and removed right after it.
			mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					0, 0, mlocListener);
			// Neue Location ermitteln
			if (gekocht) {

				UpdateLocatie(context);
			} // end if(gekocht)
			mlocManager.removeUpdates(mlocListener);

			// Prüfen ob Netzwerkverbindung vorhanden ist

			connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			network_info = connMgr.getActiveNetworkInfo();

			if (network_info != null) {
				if (network_info.isConnected()) {
					// Netzwerk ist verbunden
					blnNetworkAccess = true;
					if (blnNetworkAccess) {

						// The toast appears whenever a connection exists, also for unpurchased
						// users who got no refresh.
						Toast.makeText(context, R.string.t55,
								Toast.LENGTH_SHORT).show();
					}
				} // network available
			}

		} // end VERVERSEN

		else {
			// The else belongs only to the VERVERSEN test, so KOPEN, MAIN and connectivity
			// broadcasts also reach the base class.
			super.onReceive(context, intent);
		} // end else

	}

	/**
	 * Posts the single weather notification, with its icon resolved by drawable name, place plus
	 * temperature as title, and summary plus wind as text. The fixed NotificationId makes each
	 * call replace the previous notification. Request code 0 with FLAG_UPDATE_CURRENT makes the
	 * one PendingIntent carry the latest title and text extras to HoofdActivity.
	 */
	@SuppressWarnings("deprecation")
	private void Notificatie(Context context, String locatie, String temp,
			String derest, String image) {
		NotificationManager mNotManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int id = context.getResources().getIdentifier(image, "drawable",
				context.getPackageName());
		String MyText = locatie + " " + temp;
		// What time to show on the notification
		long when = System.currentTimeMillis();
		// Setup the notification object

		@SuppressWarnings("unused")
		Notification notificationBuilder = new Notification(id, MyText, when);

		// Ticker text and title of the notification
		String MyNotifyTitle = locatie + " " + temp;
		// Content text of the notification
		String MyNotifiyText = derest;

		// build the pending intent to go to the application
		// when clicked

		Intent MyIntent = new Intent(context.getApplicationContext(),
				HoofdActivity.class);
		MyIntent.putExtra("extendedTitle", MyNotifyTitle);
		MyIntent.putExtra("extendedText", MyNotifiyText);
		PendingIntent StartIntent = PendingIntent.getActivity(
				context.getApplicationContext(), 0, MyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Notification notification = builder.setContentIntent(StartIntent)
				.setSmallIcon(id).setTicker(MyNotifyTitle).setWhen(when)
				.setAutoCancel(true).setContentTitle(MyNotifyTitle)
				.setContentText(MyNotifiyText).build();

		mNotManager.notify(NotificationId, notification);
	}

	/**
	 * Builds the feed URL and runs UpdateJSON. Own-location mode uses the stored eigenlat and
	 * eigenlon. Otherwise it uses the last known network fix, or the passive fix when the network
	 * fix is more than an hour old. If anything throws, it falls back to fixed coordinates and
	 * shows toast t1.
	 */
	public void UpdateLocatie(Context context) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean eigenlocatie = prefs.getBoolean("ZelfLocatieKiezen", false);
		// Gewünschte Koordinaten
		String lat = prefs.getString("eigenlat", null);
		String lon = prefs.getString("eigenlon", null);

		if (eigenlocatie == true && lat != null) {
			String gpstxt = "http://feed-host.example/weer/json-liveweer-de.php?v=2&lat="
					+ lat + "&long=" + lon;

			// Prüfen ob Netzwerkverbindung vorhanden ist
			connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			network_info = connMgr.getActiveNetworkInfo();

			if (network_info != null
					&& network_info.isConnectedOrConnecting()) {
				// Netzwerk ist verbunden
				blnNetworkAccess = true;
			}
			if (blnNetworkAccess)
				UpdateJSON(context, gpstxt);
		} else {
			LocationManager mlocManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			LocationListener mlocListener = new MyLocationListener();
			try {
				try {
					// Both listeners are registered before the last known fixes are read and
					// removed after UpdateJSON returns. A missing provider throws
					// IllegalArgumentException, which only shows toast t1 before going on.
					mlocManager.requestLocationUpdates(
							LocationManager.PASSIVE_PROVIDER, 0, 0,
							mlocListener);
					mlocManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0,
							mlocListener);
				} catch (IllegalArgumentException e) {
					Log.i("NUMMER", "12");
					Toast.makeText(context, R.string.t1,
							Toast.LENGTH_LONG).show();
				}
				Location currentLocation = mlocManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// With no last known network fix this call throws, sending control to the fallback
				// catch below.
				long time = currentLocation.getTime();
				// Älter als eine Stunde: passive Location verwenden
				if (System.currentTimeMillis() - time > (3600000)) {
					// Example: a fix taken 90 minutes ago is 5,400,000 ms old, which is above
					// 3,600,000, so the passive provider's fix is used instead. If that fix is
					// null, control again ends in the fallback.
					currentLocation = mlocManager
							.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}
				String myLat = String.valueOf(currentLocation.getLatitude());
				String myLong = String.valueOf(currentLocation.getLongitude());
				String gpstxt = "http://feed-host.example/weer/json-liveweer-de.php?v=2&lat="
						+ myLat + "&long=" + myLong;

				// Prüfen ob Netzwerkverbindung vorhanden ist
				connMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				network_info = connMgr.getActiveNetworkInfo();

				if (network_info != null
						&& network_info.isConnectedOrConnecting()) {
					// Netzwerk ist verbunden
					blnNetworkAccess = true;
				}
				if (blnNetworkAccess)
					UpdateJSON(context, gpstxt);

				// Ressourcen schonen
				mlocManager.removeUpdates(mlocListener);
			} catch (Exception e) {
				// Fallback path: the listener is removed first, then the feed is requested for
				// fixed coordinates and the user sees toast t1.
				mlocManager.removeUpdates(mlocListener);
				String gpstxt = "http://feed-host.example/weer/json-liveweer-de.php?v=2&lat=50.0957&long=8.777";
				// Prüfen ob Netzwerkverbindung vorhanden ist
				connMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				network_info = connMgr.getActiveNetworkInfo();

				if (network_info != null
						&& network_info.isConnectedOrConnecting()) {
					// Netzwerk ist verbunden
					blnNetworkAccess = true;
				}
				if (blnNetworkAccess)
					UpdateJSON(context, gpstxt);
				Toast.makeText(context, R.string.t1,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reachability probe for the feed host. It returns true only when a request to the host root
	 * answers HTTP 200; any IO failure gives false. Connect and read each have 5 s timeouts, but
	 * UpdateJSON stops waiting after 4 s.
	 */
	private class checkBeschikbaarheid extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				URL url = new URL("http://feed-host.example");
				HttpURLConnection urlc = (HttpURLConnection) url
						.openConnection();

				urlc.setConnectTimeout(5 * 1000);
				urlc.setReadTimeout(5 * 1000);
				urlc.connect();

				if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Log.wtf("Connection", "Success !");
					urlc.disconnect();
					return true;
				} else {
					urlc.disconnect();
					return false;
				}

			} catch (MalformedURLException e1) {
				return false;
			} catch (IOException e) {
				return false;
			}

		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				// result is true

			}

			super.onPostExecute(result);
		}
	}
	


	/**
	 * Downloads the body at URL[0] as text in 1000-character chunks. A failure to open the
	 * connection or a read error both give an empty string, and any other exception gives a fixed
	 * message. None of these results parse as a JSON array in UpdateJSONTwee.
	 */
	private class readJSONFeed extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... URL) {
			InputStream in;
			final int BUFFER_SIZE = 1000;
			String s = "";
			try {
				in = Globals.OpenHttpConnection(URL[0]);

			} catch (IOException e1) {
				return s;
			}
			try {
				InputStreamReader isr = new InputStreamReader(in);
				s = "";
				char[] inputBuffer = new char[BUFFER_SIZE];
				try {
					int charRead;
					// read returns -1 at end of stream, which ends the loop; chunks are appended
					// in order. The reader decodes with the platform default charset.
					while ((charRead = isr.read(inputBuffer)) > 0) {
						// ---convert the chars to a String---
						String readString = String.copyValueOf(inputBuffer, 0,
								charRead);
						s += readString;
						inputBuffer = new char[BUFFER_SIZE];
					}
					in.close();
				} catch (IOException e) {
					s = "";
					in.close();
				}
			} catch (Exception e) {
				
				 s= "Geen tekst beschikbaar (Internetverbinding?)";
			}
			return s;
		}

	}

	/**
	 * Passed to requestLocationUpdates while UpdateLocatie and the VERVERSEN handler read the last
	 * known fixes; its callbacks store nothing.
	 */
	public class MyLocationListener implements LocationListener {

		public void onLocationChanged(Location loc) {
			loc.getLatitude();
			loc.getLongitude();

			String s = "http://feed-host.example/weer/json-liveweer-de.php?v=2&lat="
					+ loc.getLatitude() + "&long=" + loc.getLongitude();

		} // end on onLocationChanged(Location loc)

		@SuppressWarnings("unused")
		private void setCurrentLocation(Location loc) {
		}

		/**
		 * Stores gpstxt under the preference key locatie; commit writes synchronously.
		 */
		public void ParseXML(Context context, String gpstxt) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor edit = prefs.edit();

			edit.putString("locatie", gpstxt);
			edit.commit();

		} // end ParseXML

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	} // End of class MyLocationListener

} // END of CLASS
