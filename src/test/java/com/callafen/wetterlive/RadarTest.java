/*
 * Checks the radar page. Its first button loads the radar for the stored region and the others
 * load fixed radars. The chosen button is stored as Radarklik and restored later, and a tip is
 * shown once on the first visit.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

	@Test
	public void knoppenLadenHunRadarEnDeKeuzeBlijft() {
		// Start page 0 gives the geselecteerd radar class; region 3 (West) maps to HiresradarW.
		TestHulp.prefs().edit().putString("algemeen", "0").putInt("RegioVorhersageKeuze", 3).commit();
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		View radar = TestHulp.fragment(activity, RadarFragment1geselecteerd.class).getView();

		// First visit: the region's radar and the one-time tip.
		assertTrue(TestHulp.geladen(radar).endsWith("pagina=HiresradarW"));
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(tip);
		// EchteRadartip 1 records the tip as shown.
		assertEquals(1, TestHulp.prefs().getInt("EchteRadartip", 0));

		radar.findViewById(R.id.button2).performClick();
		assertTrue(TestHulp.geladen(radar).endsWith("pagina=Hiresradari"));
		radar.findViewById(R.id.button3).performClick();
		assertTrue(TestHulp.geladen(radar).endsWith("pagina=HiresradarEuro"));
		// button3 stores 2, one less than its number.
		assertEquals(2, TestHulp.prefs().getInt("Radarklik", 0));

		// Another start on the live tab: the radar page restores the choice when it is swiped to.
		TestHulp.prefs().edit().putString("algemeen", "1").commit();
		activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
		assertTrue(TestHulp.geladen(TestHulp.fragment(activity, RadarFragment1.class).getView()).endsWith("pagina=HiresradarEuro"));
	}

	@Test
	public void regioknopVolgtDeGekozenRegio() {
		// Indexed by RegioVorhersageKeuze, in REGIOS order: Deutschland, then Nordwest through
		// Südost.
		String[] paginas = { "HiresradarBild", "HiresradarNW", "HiresradarNO", "HiresradarW", "HiresradarO", "HiresradarM",
				"HiresradarSW", "HiresradarSO" };
		TestHulp.prefs().edit().putString("algemeen", "0").commit();
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		View radar = TestHulp.fragment(activity, RadarFragment1geselecteerd.class).getView();
		for (int regio = 0; regio < paginas.length; regio++) {
			// The region is read at click time, so no restart is needed.
			TestHulp.prefs().edit().putInt("RegioVorhersageKeuze", regio).commit();
			radar.findViewById(R.id.button1).performClick();
			assertTrue(TestHulp.geladen(radar).endsWith("pagina=" + paginas[regio]));
		}
		assertEquals(0, TestHulp.prefs().getInt("Radarklik", -1));
	}
}
