/*
 * Places each of the six home-screen widgets through Robolectric's widget manager and checks what
 * their views show. The tests cover the offer shown to unpaid users; the weather, forecast,
 * sun/moon and radar content for paid users; how a position is chosen; refresh and click
 * broadcasts; and whether a stalled network blocks updates. plaats creates a widget and idles the
 * main looper, so its views hold the finished update, and klik delivers a provider's action
 * broadcast in the same way. Positions come from TestHulp.geefFix, while payment and options come
 * from prefs written before placing.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	@Rule
	public final TestHulp.Feeds feeds = new TestHulp.Feeds();
	Application app;
	/**
	 * Set anew before each test; it places widgets and returns the views they currently show.
	 */
	ShadowAppWidgetManager thuisscherm;

	@Before
	public void voorbereiden() {
		app = RuntimeEnvironment.getApplication();
		thuisscherm = shadowOf(AppWidgetManager.getInstance(app));
		// Each test is a new app process: no shared views are left from another test's widgets.
		WeerWidgetVorhersage.views = null;
	}

	/**
	 * createWidget runs the provider's update, and idle then runs what the update posted to the
	 * main thread, so the returned view is the settled result.
	 */
	private View plaats(Class<? extends android.appwidget.AppWidgetProvider> provider, int layout) {
		int id = thuisscherm.createWidget(provider, layout);
		shadowOf(Looper.getMainLooper()).idle();
		return thuisscherm.getViewFor(id);
	}

	/**
	 * Gives the resource entry name of an ImageView's drawable, e.g. "grote_iconen_regen". A
	 * drawable not loaded from a resource has id 0, and getResourceEntryName throws
	 * Resources.NotFoundException for it.
	 */
	private static String beeld(View root, int id) {
		int res = shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
		return root.getResources().getResourceEntryName(res);
	}

	/** The refresh time: now, or the minute before when the clock turned during the update. */
	private static void isNu(String voor, String tekst, String na) {
		// Both strings come from one clock read; at 14:00:03, for example, both "14:00" and
		// "13:59" pass, which covers an update that began before the minute turned.
		long t = System.currentTimeMillis();
		String nu = new SimpleDateFormat("HH:mm").format(new Date(t));
		String eerder = new SimpleDateFormat("HH:mm").format(new Date(t - 60000));
		assertTrue(tekst, tekst.equals(voor + nu + na) || tekst.equals(voor + eerder + na));
	}

	@Test
	public void nietBetaaldTonenDePremiumWidgetsHunAanbod() {
		// The fix at 50.94, 6.96 is one minute old. With "gekocht" unset, each widget below shows
		// its offer instead of data.
		TestHulp.geefFix("network", 50.94, 6.96, 60000);
		View live = plaats(WeerWidgetLive.class, R.layout.widgetlive);
		assertEquals("Jetzt aktivieren", TestHulp.tekst(live, R.id.plaatsnaam));
		assertTrue(TestHulp.tekst(live, R.id.uitleg).contains("Premium-Version"));
		assertEquals(View.INVISIBLE, live.findViewById(R.id.temperatuur).getVisibility());
		assertEquals("", TestHulp.tekst(live, R.id.temperatuur));

		View groot = plaats(WeerWidgetLive_groot.class, R.layout.widgetlive_groot_def);
		assertTrue(TestHulp.tekst(groot, R.id.uitleg).contains("Pro-Wetterstation"));
		assertEquals(View.INVISIBLE, groot.findViewById(R.id.extra1).getVisibility());

		View klein = plaats(WeerWidgetLive_klein.class, R.layout.widgetlive_klein);
		assertEquals(" Upgrade nu!", TestHulp.tekst(klein, R.id.plaatsnaam));
		assertEquals(View.GONE, klein.findViewById(R.id.temperatuur).getVisibility());

		View vorhersage = plaats(WeerWidgetVorhersage.class, R.layout.widgetvorhersage);
		assertEquals("Vorhersage für Ihren Ort", TestHulp.tekst(vorhersage, R.id.kop));
		assertEquals(View.INVISIBLE, vorhersage.findViewById(R.id.temperatuur).getVisibility());
		assertEquals("", TestHulp.tekst(vorhersage, R.id.temperatuur));

		View zonmaan = plaats(WeerWidgetZonMaan.class, R.layout.widgetzonmaan);
		assertEquals("Sonne und Mond", TestHulp.tekst(zonmaan, R.id.kop));
		// The unpaid sun/moon widget still shows the maan25 image, while the phase text stays
		// hidden.
		assertEquals("maan25", beeld(zonmaan, R.id.maan));
		assertEquals(View.INVISIBLE, zonmaan.findViewById(R.id.maanfase).getVisibility());
		assertEquals("", TestHulp.tekst(zonmaan, R.id.zonoponder));
	}

	@Test
	public void wetterstationMetTicker() {
		// Paid, with the ticker on and "windschakelaar" set to 2; the asserted text shows the wind
		// speed in k/h, whereas "1" in the next test gives knt.
		TestHulp.prefs().edit().putBoolean("gekocht", true).putBoolean("ticker", true).putString("windschakelaar", "2").commit();
		TestHulp.geefFix("network", 50.94, 6.96, 60000);
		View live = plaats(WeerWidgetLive.class, R.layout.widgetlive);

		assertEquals("Köln", TestHulp.tekst(live, R.id.plaatsnaam));
		assertEquals("7 °C", TestHulp.tekst(live, R.id.temperatuur));
		assertEquals("SW", TestHulp.tekst(live, R.id.windrichting));
		assertEquals("22 k/h", TestHulp.tekst(live, R.id.windsnelheid));
		assertEquals("Druck 1013 hPa", TestHulp.tekst(live, R.id.luchtdruk));
		assertEquals("Feuchte: 88%", TestHulp.tekst(live, R.id.luchtvochtigheid));
		assertEquals("Sicht 8 km", TestHulp.tekst(live, R.id.zicht));
		assertEquals("Leichter Regen", TestHulp.tekst(live, R.id.samenvatting));
		isNu("akt. ", TestHulp.tekst(live, R.id.verversen), "");
		assertTrue(beeld(live, R.id.image).startsWith("kleine_iconen_regen"));
		assertEquals(View.GONE, live.findViewById(R.id.uitleg).getVisibility());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ticker is posted as a notification during the update. Its title joins the place and
		// the temperature, and its text joins the summary and the wind.
		Notification ticker = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Köln 7", ticker.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Leichter Regen, wind: SW 4", ticker.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void grootEnKleinVoorDeEigenPlaats() {
		// The stored own position replaces the device fix: no geefFix is called here, and
		// "eigenloc" is shown as the place name.
		TestHulp.prefs().edit().putBoolean("gekocht", true).putBoolean("ZelfLocatieKiezen", true).putString("eigenlat", "51.34")
				.putString("eigenlon", "12.37").putString("eigenloc", "Leipzig Mitte").putString("windschakelaar", "1").commit();
		View groot = plaats(WeerWidgetLive_groot.class, R.layout.widgetlive_groot_def);
		assertEquals("Leipzig Mitte", TestHulp.tekst(groot, R.id.plaatsnaam));
		assertEquals("Warnung", TestHulp.tekst(groot, R.id.warnung));
		assertEquals("w", beeld(groot, R.id.windview));
		assertEquals("22 knt", TestHulp.tekst(groot, R.id.windsnelheid));
		assertEquals("Luftdruck:", TestHulp.tekst(groot, R.id.extra1));
		assertEquals("1007 hPa", TestHulp.tekst(groot, R.id.luchtdruk));
		isNu("", TestHulp.tekst(groot, R.id.verversen), "");
		assertEquals("Stürmisch mit Gewittern, nachts Abkühlung.", TestHulp.tekst(groot, R.id.kverw));

		// The small widget reads the same prefs and shows the same place, with compact text such
		// as "1°C" and "22knt".
		View klein = plaats(WeerWidgetLive_klein.class, R.layout.widgetlive_klein);
		assertEquals("Leipzig Mitte", TestHulp.tekst(klein, R.id.plaatsnaam));
		assertEquals("1°C", TestHulp.tekst(klein, R.id.temperatuur));
		assertEquals("22knt", TestHulp.tekst(klein, R.id.windsnelheid));
		assertEquals("grote_iconen_bliksem", beeld(klein, R.id.image));
	}

	@Test
	public void zuidenwindKrijgtZijnPijl() {
		TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
		TestHulp.geefFix("network", 48.14, 11.58, 60000);
		View groot = plaats(WeerWidgetLive_groot.class, R.layout.widgetlive_groot_def);
		assertEquals("z", beeld(groot, R.id.windview));
	}

	@Test
	public void versePositieWintVanDePassieve() {
		TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
		TestHulp.geefFix("network", 50.94, 6.96, 60000);
		// Both fixes are one minute old, and the network fix wins over the passive one. Once the
		// network fix is aged to two hours, the passive Bremen fix is used instead.
		TestHulp.geefFix("passive", 53.08, 8.8, 60000);
		assertEquals("Köln", TestHulp.tekst(plaats(WeerWidgetLive_klein.class, R.layout.widgetlive_klein), R.id.plaatsnaam));
		assertEquals("Ort: Köln", TestHulp.tekst(plaats(WeerWidgetZonMaan.class, R.layout.widgetzonmaan), R.id.vorhersagetxt));
		TestHulp.geefFix("network", 50.94, 6.96, 2 * 3600000);
		assertEquals("Bremen", TestHulp.tekst(plaats(WeerWidgetLive_klein.class, R.layout.widgetlive_klein), R.id.plaatsnaam));
	}

	@Test
	public void vierdaagseVorhersage() {
		TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
		TestHulp.geefFix("network", 50.11, 8.68, 60000);
		View v = plaats(WeerWidgetVorhersage.class, R.layout.widgetvorhersage);
		assertEquals("Vorhersage für: Frankfurt am Main", TestHulp.tekst(v, R.id.vorhersagetxt));
		assertEquals("1°C / 7°C", TestHulp.tekst(v, R.id.temperatuur));
		assertEquals("SW 3 bft", TestHulp.tekst(v, R.id.windrichting));
		assertEquals("West 4 bft", TestHulp.tekst(v, R.id.windrichting2));
		assertEquals("NNO 2 bft", TestHulp.tekst(v, R.id.windrichting3));
		assertEquals("grote_iconen_regen", beeld(v, R.id.image));
		assertEquals("grote_iconen_buien", beeld(v, R.id.image2));
		assertEquals("grote_iconen_bewolkt", beeld(v, R.id.image3));
		assertEquals("grote_iconen_zonnig", beeld(v, R.id.image4));
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so its value mod 7 is tomorrow's index
		// here. On a Tuesday it is 3, giving "Mi"; on a Saturday it is 0, giving "So".
		String[] dagen = { "So", "Mo", "Di", "Mi", "Do", "Fr", "Sa" };
		// The four days begin tomorrow.
		int morgen = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7;
		assertEquals(dagen[morgen], TestHulp.tekst(v, R.id.dag));
		assertEquals(dagen[(morgen + 3) % 7], TestHulp.tekst(v, R.id.dag4));

		// Changes the forecast wind unit for the next placed widget; the assertion shows km/h
		// instead of Beaufort.
		TestHulp.prefs().edit().putString("windschakelaar_nieuw", "2").commit();
		int id = thuisscherm.createWidget(WeerWidgetVorhersage.class, R.layout.widgetvorhersage);
		assertEquals("SW 14 km/h", TestHulp.tekst(thuisscherm.getViewFor(id), R.id.windrichting));

		// A refresh after the app's process was restarted, when the shared views are gone.
		WeerWidgetVorhersage.views = null;
		// A new fix in Munich before the refresh tap shows the widget rebuilt from a fresh
		// position while the shared views are cleared.
		TestHulp.geefFix("network", 48.14, 11.58, 60000);
		klik(WeerWidgetVorhersage.class, WeerWidgetVorhersage.VERVERSEN);
		assertEquals("Vorhersage für: München", TestHulp.tekst(thuisscherm.getViewFor(id), R.id.vorhersagetxt));
	}

	@Test
	public void zonEnMaan() {
		TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
		TestHulp.geefFix("network", 54.09, 12.1, 60000);
		View v = plaats(WeerWidgetZonMaan.class, R.layout.widgetzonmaan);
		assertEquals("Ort: Rostock", TestHulp.tekst(v, R.id.vorhersagetxt));
		// Sun times are checked only by pattern, since they depend on the day; the moon pattern
		// also accepts dashes, such as "--:--".
		assertTrue(TestHulp.tekst(v, R.id.zonoponder).matches("Sonne: \\d\\d:\\d\\d h - \\d\\d:\\d\\d h"));
		assertTrue(TestHulp.tekst(v, R.id.maanoponder).matches("Mond: [-\\d:]{5} h - [-\\d:]{5} h"));
		String licht = TestHulp.tekst(v, R.id.maanfase2);
		assertTrue(licht.matches("\\d{1,3}% beleuchtet"));
		int procent = Integer.parseInt(licht.split("%")[0]);
		assertTrue(TestHulp.tekst(v, R.id.maanfase).length() > 0);
		assertTrue(beeld(v, R.id.image).startsWith("maan"));
		// The new-moon image maan0 must appear exactly when at most 4% is lit: 4% requires maan0,
		// and 5% requires a different maan image.
		assertEquals(procent <= 4, beeld(v, R.id.image).equals("maan0"));
		isNu("Aktualisiert: ", TestHulp.tekst(v, R.id.verversen), " h");

		// A second widget is placed before the move to Bremen, and the refresh broadcast must
		// update that widget too.
		int id = thuisscherm.createWidget(WeerWidgetZonMaan.class, R.layout.widgetzonmaan);
		TestHulp.geefFix("network", 53.08, 8.8, 60000);
		klik(WeerWidgetZonMaan.class, WeerWidgetZonMaan.VERVERSEN);
		assertEquals("Ort: Bremen", TestHulp.tekst(thuisscherm.getViewFor(id), R.id.vorhersagetxt));
	}

	@Test
	public void radarbeeldMetTijdEnZonderNetGeenBeeld() {
		View radar = plaats(WeerWidgetRadar.class, R.layout.widget_radar);
		// With the network and the feeds up, the picture arrives as a bitmap and the time is shown
		// in brackets, e.g. "(14:00)".
		assertTrue(((ImageView) radar.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		isNu("(", TestHulp.tekst(radar, R.id.bijgewerkt), ")");
		assertEquals(View.INVISIBLE, radar.findViewById(R.id.progressie).getVisibility());

		// A null active network means offline; the widget must then show geenbeeld and hide the
		// progress.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		radar = plaats(WeerWidgetRadar.class, R.layout.widget_radar);
		assertEquals("geenbeeld", beeld(radar, R.id.image));
		assertEquals(View.INVISIBLE, radar.findViewById(R.id.progressie).getVisibility());

		// Online, but the radar server does not answer: no picture, and no time as if it came.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Stopping the server now leaves the network reported as connected while requests fail.
		feeds.server.stop();
		radar = plaats(WeerWidgetRadar.class, R.layout.widget_radar);
		assertEquals("geenbeeld", beeld(radar, R.id.image));
		assertEquals(View.INVISIBLE, radar.findViewById(R.id.progressie).getVisibility());
		assertEquals("", TestHulp.tekst(radar, R.id.bijgewerkt));
	}

	@Test
	public void zonderPositieBlijftGeenLuisteraarAchter() {
		TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		// No fix is given, so the live widget falls back to Frankfurt am Main; none of these
		// placements may leave a location listener registered.
		assertEquals("Frankfurt am Main", TestHulp.tekst(plaats(WeerWidgetLive.class, R.layout.widgetlive), R.id.plaatsnaam));
		plaats(WeerWidgetLive_groot.class, R.layout.widgetlive_groot_def);
		plaats(WeerWidgetLive_klein.class, R.layout.widgetlive_klein);
		plaats(WeerWidgetZonMaan.class, R.layout.widgetzonmaan);
		assertTrue(lm.getLocationUpdateListeners().isEmpty());

		// Nor after refresh taps.
		TestHulp.geefFix("network", 50.94, 6.96, 60000);
		klik(WeerWidgetLive.class, WeerWidgetLive.VERVERSEN);
		klik(WeerWidgetLive_groot.class, WeerWidgetLive_groot.VERVERSEN);
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void eenHaperendNetwerkHoudtDeWidgetsNietVast() throws Exception {
		TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
		TestHulp.geefFix("network", 50.94, 6.96, 60000);
		// Providers and layouts are paired by index.
		List<Class<? extends AppWidgetProvider>> providers = Arrays.asList(WeerWidgetLive.class, WeerWidgetLive_groot.class,
				WeerWidgetLive_klein.class, WeerWidgetVorhersage.class, WeerWidgetZonMaan.class, WeerWidgetRadar.class);
		int[] layouts = { R.layout.widgetlive, R.layout.widgetlive_groot_def, R.layout.widgetlive_klein,
				R.layout.widgetvorhersage, R.layout.widgetzonmaan, R.layout.widget_radar };
		int[] ids = new int[layouts.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = thuisscherm.createWidget(providers.get(i), layouts[i]);
		}
		// The silent network is opened only after the widgets are placed, so only the direct
		// onUpdate calls below meet it.
		try (Haperend net = new Haperend()) {
			for (int i = 0; i < ids.length; i++) {
				long begin = System.currentTimeMillis();
				// onUpdate is called directly on a new provider instance on the test thread, so
				// the measured time is what an update costs its caller.
				providers.get(i).getDeclaredConstructor().newInstance().onUpdate(app, AppWidgetManager.getInstance(app), new int[] { ids[i] });
				long duur = System.currentTimeMillis() - begin;
				// An update runs on the main thread; it waits at most 4 s for an answer.
				assertTrue(providers.get(i).getSimpleName() + ": " + duur + " ms", duur < 6000);
			}
		}
		// Lets background work queued by the updates finish before the test ends.
		TestHulp.wachtOpTaken();
	}

	/** A network that takes connections and answers nothing; it drops each one after 12 s. */
	private static final class Haperend implements AutoCloseable {
		/**
		 * Port 0 lets the system pick a free loopback port; 50 is the backlog of pending
		 * connections.
		 */
		final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final List<Socket> open = new CopyOnWriteArrayList<>();
		/**
		 * A daemon timer, so that pending closes never keep the JVM alive.
		 */
		final Timer klok = new Timer(true);

		Haperend() throws IOException {
			// The chosen port goes into the http.proxyPort system property, which the JVM's HTTP
			// stack reads for its proxy settings.
			System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
			// The accept loop holds each socket without reading or writing and schedules its close
			// 12 s later. It ends when close() shuts the server and accept throws.
			Thread aannemer = new Thread(() -> {
				try {
					while (true) {
						Socket s = server.accept();
						open.add(s);
						klok.schedule(new TimerTask() {
							public void run() {
								sluit(s);
							}
						}, 12000);
					}
				} catch (IOException gesloten) {
				}
			});
			aannemer.setDaemon(true);
			aannemer.start();
		}

		private static void sluit(Closeable c) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void close() {
			// Pending timer tasks are cancelled first, then the server is closed to end the accept
			// loop, and then every socket still held is closed.
			klok.cancel();
			sluit(server);
			open.forEach(Haperend::sluit);
		}
	}

	/** A click on a widget sends its provider the click's broadcast; the provider acts on it. */
	private void klik(Class<?> provider, String actie) {
		// The intent names the provider class, so only that provider receives the action; idling
		// then runs its handling.
		app.sendBroadcast(new Intent(app, provider).setAction(actie));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void klikkenOpKopenHoofdschermEnVerversen() {
		// Unpaid: the explanation view carries a click. The KOPEN action opens BillingActivity and
		// MAIN opens HoofdActivity.
		View live = plaats(WeerWidgetLive.class, R.layout.widgetlive);
		assertTrue(live.findViewById(R.id.uitleg).hasOnClickListeners());
		klik(WeerWidgetLive.class, WeerWidgetLive.KOPEN);
		assertEquals(BillingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		klik(WeerWidgetLive.class, WeerWidgetLive.MAIN);
		assertEquals(HoofdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
		// Both live variants are refreshed with WeerWidgetLive.VERVERSEN, so the small widget must
		// react to that same action string.
		Class<?>[] providers = { WeerWidgetLive.class, WeerWidgetLive_klein.class };
		int[] layouts = { R.layout.widgetlive, R.layout.widgetlive_klein };
		for (int i = 0; i < providers.length; i++) {
			// The fix is reset to Cologne on each pass, because the previous pass moved it to
			// Bremen.
			TestHulp.geefFix("network", 50.94, 6.96, 60000);
			@SuppressWarnings("unchecked")
			int id = thuisscherm.createWidget((Class<? extends android.appwidget.AppWidgetProvider>) providers[i], layouts[i]);
			assertEquals("Köln", TestHulp.tekst(thuisscherm.getViewFor(id), R.id.plaatsnaam));
			assertTrue(thuisscherm.getViewFor(id).findViewById(R.id.image).hasOnClickListeners());
			TestHulp.geefFix("network", 53.08, 8.8, 60000);
			klik(providers[i], WeerWidgetLive.VERVERSEN);
			assertEquals("Bremen", TestHulp.tekst(thuisscherm.getViewFor(id), R.id.plaatsnaam));
			// Each refresh announces itself with a toast.
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Das Widget wird aktualisiert"));
		}
	}
}
