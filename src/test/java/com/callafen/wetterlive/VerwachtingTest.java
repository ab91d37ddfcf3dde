/*
 * Tests the forecast tab (pager item 3). It covers the day pages of a region's web forecast, the
 * weather situation text for each of the eight regions, and the national text forecast.
 * verwachting() builds a fresh activity and drains its background tasks before returning the
 * fragment's view, so a second call shows what a restart would show. Click counters stored in
 * prefs are checked after each series of taps.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerwachtingTest {

	@Rule
	public final TestHulp.Feeds feeds = new TestHulp.Feeds();

	@Before
	public void voorbereiden() {
		TestHulp.prefs().edit().putString("algemeen", "3").commit();
	}

	private View verwachting() throws InterruptedException {
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		TestHulp.wachtOpTaken();
		return TestHulp.fragment(activity, VerwachtingFragment35.class).getView();
	}

	@Test
	public void dagpaginasVanDeRegio() throws Exception {
		// With region 6 the pages carry the suffix "SWa", and the first load is today's page.
		TestHulp.prefs().edit().putInt("RegioVorhersageKeuze", 6).commit();
		View v = verwachting();
		assertTrue(TestHulp.geladen(v).endsWith("pagina=VandaagSWa"));
		v.findViewById(R.id.button3).performClick();
		assertTrue(TestHulp.geladen(v).endsWith("pagina=MorgenSWa"));
		assertEquals(1, TestHulp.prefs().getInt("EchteVorhersagetip", 0));
		v.findViewById(R.id.button4).performClick();
		assertTrue(TestHulp.geladen(v).endsWith("pagina=UberMorgenSWa"));
		// After the two button taps the counter reads 3.
		assertEquals(3, TestHulp.prefs().getInt("Verwachtingklik", 0));
		// The choice is kept for the next start.
		assertTrue(TestHulp.geladen(verwachting()).endsWith("pagina=UberMorgenSWa"));
	}

	@Test
	public void wetterlageVanElkeRegio() throws Exception {
		String[] begin = { "Ein Tief", "Der Nordwesten", "Im Nordosten", "Im Westen", "Im Osten", "In der Mitte", "Im Südwesten",
				"Im Südosten" };
		View v = verwachting();
		for (int regio = 0; regio < begin.length; regio++) {
			// The region is changed in prefs on the live view, so button5 must read the choice at
			// click time. The index matches the position in begin; for example, index 7 expects
			// text starting with "Im Südosten".
			TestHulp.prefs().edit().putInt("RegioVorhersageKeuze", regio).commit();
			v.findViewById(R.id.button5).performClick();
			TestHulp.wachtOpTaken();
			assertEquals(View.VISIBLE, v.findViewById(R.id.tekstverwachtingregio).getVisibility());
			assertEquals(View.GONE, v.findViewById(R.id.progressiebalk).getVisibility());
			assertTrue(TestHulp.tekst(v, R.id.wetterlage), TestHulp.tekst(v, R.id.wetterlage).startsWith(begin[regio]));
		}
		// After the loop the last region, 7, is on screen, and its start text ends in "Südost".
		assertTrue(TestHulp.tekst(v, R.id.start).endsWith("Südost"));
		assertEquals(4, TestHulp.prefs().getInt("Verwachtingklik", 0));
	}

	@Test
	public void tekstverwachting() throws Exception {
		// With the counter at 0 the tab opens on the national text forecast; the test below sets 4
		// and gets the regional view instead.
		TestHulp.prefs().edit().putInt("Verwachtingklik", 0).commit();
		View v = verwachting();
		assertEquals(View.VISIBLE, v.findViewById(R.id.tekstverwachting).getVisibility());
		assertEquals("Vorhersage für Deutschland", TestHulp.tekst(v, R.id.kop));
		assertEquals("Wechselhaft, im Süden Schnee.", TestHulp.tekst(v, R.id.subkop));
		assertTrue(TestHulp.tekst(v, R.id.tekst).startsWith("Heute im Norden"));
	}

	@Test
	public void zonderFeedBlijvenDeTekstenEnVerdwijntDeVoortgang() throws Exception {
		feeds.server.stop();
		// The count 4 makes the tab open on the regional view, so its empty text can be checked
		// with the feeds down.
		TestHulp.prefs().edit().putInt("Verwachtingklik", 4).commit();
		View v = verwachting();
		assertEquals(View.GONE, v.findViewById(R.id.progressiebalk).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.tekstverwachtingregio).getVisibility());
		assertEquals("", TestHulp.tekst(v, R.id.wetterlage));
	}
}
