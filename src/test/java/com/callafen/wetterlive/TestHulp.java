package com.callafen.wetterlive;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import feeds.FeedServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Shared steps of the tests: prefs, the device's fix, waiting for the app's background tasks. */
final class TestHulp {

	private TestHulp() {
	}

	/** Runs the feed stand-in around each test; a test may stop it early to see the feeds down. */
	static final class Feeds extends ExternalResource {
		FeedServer server;

		@Override
		protected void before() {
			server = FeedServer.start();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Lets every queued AsyncTask finish and runs what it hands to the main thread, repeatedly. */
	static void wachtOpTaken() throws InterruptedException {
		for (int ronde = 0; ronde < 4; ronde++) {
			CountDownLatch klaar = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(klaar::countDown);
			klaar.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void geefFix(String provider, double lat, double lon, long leeftijd) {
		Location fix = new Location(provider);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis() - leeftijd);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(provider, fix);
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> soort) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (soort.isInstance(f)) {
				return (T) f;
			}
		}
		return null;
	}

	static String tekst(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String geladen(View root) {
		return shadowOf((WebView) root.findViewById(R.id.WebView)).getLastLoadedUrl();
	}
}
