/*
 * Checks the live weather page under Robolectric. Each test sets preferences or a device position,
 * starts HoofdActivity, waits for background tasks and reads texts and drawables from
 * HierNuFragment2Landscape's view. The cases cover an own place with a warning, device and fixed
 * positions, wind units, the page's buttons, ads and a missing feed.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HierNuTest {

	/**
	 * Serves the feed data for every test; the last test stops its server to leave the page
	 * without data.
	 */
	@Rule
	public final TestHulp.Feeds feeds = new TestHulp.Feeds();

	/**
	 * Starts a new activity on each call, so preferences written just before take effect;
	 * wachtOpTaken runs first so the loaded texts are in place.
	 */
	private View liveTab() throws InterruptedException {
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		TestHulp.wachtOpTaken();
		return TestHulp.fragment(activity, HierNuFragment2Landscape.class).getView();
	}

	private static String beeld(View root, int id) {
		// Reads the resource id Robolectric records for the drawable; for the wind arrow this
		// gives "z".
		int res = shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
		return root.getResources().getResourceEntryName(res);
	}

	@Test
	public void eigenPlaatsMetWaarschuwingEnVooruitzicht() throws Exception {
		TestHulp.prefs().edit().putBoolean("ZelfLocatieKiezen", true).putString("eigenlat", "48.14")
				.putString("eigenlon", "11.58").putString("eigenloc", "München Altstadt").commit();
		View live = liveTab();

		assertEquals("München Altstadt", TestHulp.tekst(live, R.id.plaatsnaam));
		assertEquals("Schneefall", TestHulp.tekst(live, R.id.samenv));
		assertEquals("-2 °C", TestHulp.tekst(live, R.id.temp));
		assertEquals("Luftfeuchtigkeit: 92%", TestHulp.tekst(live, R.id.lv));
		assertTrue(TestHulp.tekst(live, R.id.gtemp).startsWith("Gefühlte T. -"));
		// The Beaufort text keeps two spaces around the bar and a trailing space, unlike the other
		// units in windInDeGekozenEenheid.
		assertEquals("  |  Wind: 5 bft ", TestHulp.tekst(live, R.id.winds));
		assertEquals("z", beeld(live, R.id.windview));
		assertEquals("grote_iconen_sneeuw", beeld(live, R.id.imagemorgen));
		assertEquals("-5 / 0 °C", TestHulp.tekst(live, R.id.d1t));
		assertEquals("5 bft  Süd", TestHulp.tekst(live, R.id.d1w));
		assertEquals("4 bft  SW", TestHulp.tekst(live, R.id.d2w));

		// Bavaria has a warning: the button and, once, the dialog.
		assertEquals(View.VISIBLE, live.findViewById(R.id.buttonalarm).getVisibility());
		AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warnung", shadowOf(alarm).getTitle().toString());
		// Showing the dialog sets alarmdialoog; on the next start the button stays but no dialog
		// appears.
		assertTrue(TestHulp.prefs().getBoolean("alarmdialoog", false));
		// Cleared so that a null latest dialog can only mean none was shown on the second start.
		ShadowAlertDialog.reset();
		live = liveTab();
		assertEquals(View.VISIBLE, live.findViewById(R.id.buttonalarm).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void apparaatFixEnAnderszVasteCoordinaten() throws Exception {
		// The last argument is the position's age in ms; one minute still counts as recent.
		TestHulp.geefFix("network", 50.94, 6.96, 60000);
		assertEquals("Köln", TestHulp.tekst(liveTab(), R.id.plaatsnaam));

		// A network fix over an hour old gives way to the passive one.
		TestHulp.geefFix("network", 50.94, 6.96, 2 * 3600000);
		TestHulp.geefFix("passive", 53.08, 8.8, 60000);
		assertEquals("Bremen", TestHulp.tekst(liveTab(), R.id.plaatsnaam));

		// With no last network position, the page shows the fixed place Frankfurt am Main and
		// toast t1.
		TestHulp.geefFix("network", 0, 0, 0);
		ShadowLocationManager lm = shadowOf((android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE));
		lm.setLastKnownLocation("network", null);
		View live = liveTab();
		assertEquals("Frankfurt am Main", TestHulp.tekst(live, R.id.plaatsnaam));
		assertEquals(live.getResources().getString(R.string.t1), ShadowToast.getTextOfLatestToast());
		// By then the page has removed every location listener it registered.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
		assertEquals(View.GONE, live.findViewById(R.id.buttonalarm).getVisibility());
	}

	@Test
	public void windInDeGekozenEenheid() throws Exception {
		// The index is the windschakelaar value 0..3: Bft, knots, km/h, m/s. Each unit has its own
		// spacing; e.g. 2 gives " | Wind 41 km/h" without a colon.
		String[] verwacht = { "  |  Wind: 6 bft ", " | Wind: 22 knt", " | Wind 41 km/h", " | Wind: 12 m/s" };
		TestHulp.geefFix("network", 51.34, 12.37, 60000);
		for (int eenheid = 0; eenheid < 4; eenheid++) {
			TestHulp.prefs().edit().putString("windschakelaar", String.valueOf(eenheid)).commit();
			assertEquals(verwacht[eenheid], TestHulp.tekst(liveTab(), R.id.winds));
		}
	}

	@Test
	public void knoppenOpenenVerwachtingEnWaarschuwingen() throws Exception {
		TestHulp.geefFix("network", 51.34, 12.37, 60000);
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		TestHulp.wachtOpTaken();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		View live = TestHulp.fragment(activity, HierNuFragment2Landscape.class).getView();
		assertEquals("Mehr lesen...", TestHulp.tekst(live, R.id.buttonverw));

		live.findViewById(R.id.buttonalarm).performClick();
		// The warning button moves the pager to TAB_ALARM (5).
		assertEquals(5, pager.getCurrentItem());

		// Back on page 1 first; the looper is idled and tasks awaited before the page-3 forecast
		// view is read.
		pager.setCurrentItem(1);
		live.findViewById(R.id.buttonverw).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestHulp.wachtOpTaken();
		assertEquals(3, pager.getCurrentItem());
		View verwachting = TestHulp.fragment(activity, VerwachtingFragment35.class).getView();
		assertEquals(View.VISIBLE, verwachting.findViewById(R.id.tekstverwachting).getVisibility());
		// With no region stored, the forecast is for Deutschland, region 0.
		assertEquals("Vorhersage für Deutschland", TestHulp.tekst(verwachting, R.id.kop));
	}

	@Test
	public void reclameAlleenZolangNietBetaald() throws Exception {
		assertEquals(View.VISIBLE, liveTab().findViewById(R.id.adrow).getVisibility());
		TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
		// gekocht true hides the ad row on the next start.
		assertEquals(View.GONE, liveTab().findViewById(R.id.adrow).getVisibility());
	}

	@Test
	public void zonderFeedBlijvenDeTekstenEnVerdwijntDeVoortgang() throws Exception {
		// Without a feed the progress bar still goes away and the scroll area shows, with an empty
		// place name.
		feeds.server.stop();
		View live = liveTab();
		assertEquals(View.GONE, live.findViewById(R.id.progressiebalk).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.meisterscroll).getVisibility());
		assertEquals("", TestHulp.tekst(live, R.id.plaatsnaam));
		assertNotNull(live.findViewById(R.id.buttonverw));
	}
}
