/*
 * Drives the location chooser on page 4: turning own places on, searching, picking a result or a
 * recent place, and turning it off again. Each opening goes through menu item 2 on one shared
 * HoofdActivity. Each choice is followed by checks on the live page, which must be back on page 1.
 * A network position at Bremen is set before every test.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocatieTest {

	@Rule
	public final TestHulp.Feeds feeds = new TestHulp.Feeds();
	/**
	 * Created on the first kiezer call and then reused, so several openings happen in one
	 * activity.
	 */
	HoofdActivity activity;

	@Before
	public void voorbereiden() {
		TestHulp.geefFix("network", 53.08, 8.8, 60000);
	}

	private View kiezer() {
		if (activity == null) {
			activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		}
		ShadowActivity scherm = shadowOf(activity);
		// Idling runs the page rebuild so that GeoConfigFragment5 exists when it is looked up.
		scherm.clickMenuItem(R.id.menuitem2);
		shadowOf(Looper.getMainLooper()).idle();
		return TestHulp.fragment(activity, GeoConfigFragment5.class).getView();
	}

	private View liveTab() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		TestHulp.wachtOpTaken();
		// A choice must return the pager to the live page.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		return TestHulp.fragment(activity, HierNuFragment2Landscape.class).getView();
	}

	private void zoek(View kiezer, String naam) throws InterruptedException {
		((EditText) kiezer.findViewById(R.id.searchtext)).setText(naam);
		kiezer.findViewById(R.id.searchbutton).performClick();
		// Search answers arrive in the background, so the tasks are awaited before any check.
		TestHulp.wachtOpTaken();
	}

	private static void kies(ListView lijst, int positie) {
		// Uses the adapter's own row view, with the position also as id, so the list's item
		// listener sees an ordinary tap.
		lijst.performItemClick(lijst.getAdapter().getView(positie, null, lijst), positie, positie);
	}

	@Test
	public void zoekEnKiesEenPlaats() throws Exception {
		View kiezer = kiezer();
		// The search field stays hidden until own places is switched on.
		assertEquals(View.GONE, kiezer.findViewById(R.id.searchtext).getVisibility());
		kiezer.findViewById(R.id.togglebutton).performClick();
		assertTrue(TestHulp.prefs().getBoolean("ZelfLocatieKiezen", false));
		assertEquals(View.VISIBLE, kiezer.findViewById(R.id.searchtext).getVisibility());

		// The search does not hold up the screen: the click returns before the answer is shown.
		((EditText) kiezer.findViewById(R.id.searchtext)).setText("frankfurt");
		kiezer.findViewById(R.id.searchbutton).performClick();
		assertNull(((ListView) kiezer.findViewById(R.id.listview1)).getAdapter());
		// The pending search is awaited so it cannot overwrite the next one.
		TestHulp.wachtOpTaken();

		// An empty name and an unknown place both give toast t13.
		zoek(kiezer, "");
		assertEquals(activity.getString(R.string.t13), ShadowToast.getTextOfLatestToast());
		zoek(kiezer, "Atlantis");
		assertEquals(activity.getString(R.string.t13), ShadowToast.getTextOfLatestToast());

		zoek(kiezer, "frankfurt");
		assertEquals(activity.getString(R.string.t12), ShadowToast.getTextOfLatestToast());
		ListView resultaten = (ListView) kiezer.findViewById(R.id.listview1);
		// Two hits; row 1 is the Brandenburg one, ending in a comma and a space.
		assertEquals(2, resultaten.getAdapter().getCount());
		assertEquals("Frankfurt (Oder), Brandenburg, Deutschland, ",
				TestHulp.tekst(resultaten.getAdapter().getView(1, null, resultaten), R.id.listtitle2));
		kies(resultaten, 1);

		// Coordinates are stored as text. The name loses its parentheses and becomes "Frankfurt
		// Oder" with two spaces, also stored in slot eigenloc0.
		assertEquals("52.3471", TestHulp.prefs().getString("eigenlat", null));
		assertEquals("Frankfurt  Oder", TestHulp.prefs().getString("eigenloc0", null));
		// The live tab asks the feed for the chosen coordinates: Leipzig's station is the nearest.
		View live = liveTab();
		assertEquals("Frankfurt  Oder", TestHulp.tekst(live, R.id.plaatsnaam));
		assertEquals("Gewitter", TestHulp.tekst(live, R.id.samenv));

		// A blank row of the recent places changes nothing.
		kies((ListView) kiezer().findViewById(R.id.listview2), 2);
		assertEquals("52.3471", TestHulp.prefs().getString("eigenlat", null));
		assertEquals("Frankfurt  Oder", TestHulp.prefs().getString("eigenloc", null));
	}

	@Test
	public void laatsteVijfPlaatsenEnEenEerdereKiezen() throws Exception {
		TestHulp.prefs().edit().putBoolean("ZelfLocatieKiezen", true).commit();
		// Six places are chosen in turn; only the last five stay, newest first, so Köln drops out.
		String[] namen = { "Köln", "Rostock", "München", "Leipzig", "Dresden", "Augsburg" };
		for (String naam : namen) {
			View kiezer = kiezer();
			zoek(kiezer, naam);
			kies((ListView) kiezer.findViewById(R.id.listview1), 0);
			liveTab();
		}
		View kiezer = kiezer();
		assertEquals(View.VISIBLE, kiezer.findViewById(R.id.eerdergekozen).getVisibility());
		ListView eerder = (ListView) kiezer.findViewById(R.id.listview2);
		String[] verwacht = { "Augsburg", "Dresden", "Leipzig", "München", "Rostock" };
		for (int i = 0; i < verwacht.length; i++) {
			assertEquals(verwacht[i], eerder.getAdapter().getItem(i));
		}

		// Row 3 is München; picking it restores the name, and the live page shows its weather.
		kies(eerder, 3);
		assertEquals("München", TestHulp.prefs().getString("eigenloc", null));
		View live = liveTab();
		assertEquals("München", TestHulp.tekst(live, R.id.plaatsnaam));
		assertEquals("Schneefall", TestHulp.tekst(live, R.id.samenv));
	}

	@Test
	public void uitschakelenGeeftWeerDePlaatsVanHetApparaat() throws Exception {
		TestHulp.prefs().edit().putBoolean("ZelfLocatieKiezen", true).putString("eigenlat", "48.14").putString("eigenlon", "11.58")
				.putString("eigenloc", "München").commit();
		View kiezer = kiezer();
		assertEquals(View.VISIBLE, kiezer.findViewById(R.id.searchtext).getVisibility());
		kiezer.findViewById(R.id.togglebutton).performClick();
		// Switching off clears ZelfLocatieKiezen and shows t8. The live page then uses the Bremen
		// device position again, and page 4 is titled Pro again.
		assertFalse(TestHulp.prefs().getBoolean("ZelfLocatieKiezen", true));
		assertEquals(activity.getString(R.string.t8), ShadowToast.getTextOfLatestToast());
		assertEquals("Bremen", TestHulp.tekst(liveTab(), R.id.plaatsnaam));
		assertEquals("Pro", ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(4).toString());
	}
}
