/*
 * Tests the warnings tab (pager item 5) against the served feeds. It covers the list of regional
 * warnings, the text report behind button2 and the web page behind button3, and then the state
 * when the feeds are down. Each test builds a fresh activity through unwetter(), which waits out
 * the delayed table load before it returns the fragment's view.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnwetterTest {

	@Rule
	public final TestHulp.Feeds feeds = new TestHulp.Feeds();

	@Before
	public void voorbereiden() {
		// Runs before each test, so every activity built here opens straight on the warnings tab.
		TestHulp.prefs().edit().putString("algemeen", "5").commit();
	}

	private View unwetter() throws InterruptedException {
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		// The table loads 500 ms after the view is made.
		Thread.sleep(800);
		// The sleep only lets the 500 ms delay pass; this call then runs the load and hands its
		// result to the main thread.
		TestHulp.wachtOpTaken();
		return TestHulp.fragment(activity, UnwetterFragment6.class).getView();
	}

	@Test
	public void tabelTekstEnPagina() throws Exception {
		View v = unwetter();
		ListView lijst = (ListView) v.findViewById(android.R.id.list);
		assertTrue(lijst.getAdapter() instanceof SpecialAdapter);
		assertEquals(2, lijst.getAdapter().getCount());
		// Row 0 is rendered through the adapter with no recycled view, as a list would do for its
		// first row.
		View rij = lijst.getAdapter().getView(0, null, lijst);
		assertEquals("Bayern", TestHulp.tekst(rij, R.id.stationnaam));
		assertEquals("Warnung vor starkem Schneefall oberhalb 400 m.", TestHulp.tekst(rij, R.id.samenvatting));
		assertEquals(R.drawable.bayern, shadowOf(((ImageView) rij.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, v.findViewById(R.id.listviewcontainer).getVisibility());

		v.findViewById(R.id.button2).performClick();
		TestHulp.wachtOpTaken();
		assertEquals(View.VISIBLE, v.findViewById(R.id.tekstverwachting).getVisibility());
		assertEquals("Warnlagebericht für Deutschland", TestHulp.tekst(v, R.id.kop));
		assertEquals("Ausgegeben vom Wetterdienst - Donnerstag, 06:30 Uhr", TestHulp.tekst(v, R.id.subkop));
		assertEquals("Schnee im Süden, Sturm im Osten", TestHulp.tekst(v, R.id.samenvatting));
		assertEquals("Quelle: Warnmanagement", TestHulp.tekst(v, R.id.credit));

		v.findViewById(R.id.button3).performClick();
		assertTrue(TestHulp.geladen(v).endsWith("pagina=UnwetterNeu"));
		// Both button taps are counted in "Warnlageklik".
		assertEquals(2, TestHulp.prefs().getInt("Warnlageklik", 0));
		// A second activity opens on the same page, so the last choice outlives a restart.
		assertTrue(TestHulp.geladen(unwetter()).endsWith("pagina=UnwetterNeu"));
	}

	@Test
	public void zonderFeedBlijftDeLijstLeegEnVerdwijntDeVoortgang() throws Exception {
		// Stopping the server before the activity is built makes every feed request in this test
		// fail.
		feeds.server.stop();
		View v = unwetter();
		assertEquals(View.GONE, v.findViewById(R.id.progressiebalk).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.listviewcontainer).getVisibility());
		assertEquals(null, ((ListView) v.findViewById(android.R.id.list)).getAdapter());
	}
}
