/*
 * Checks the maps page: each of its four buttons loads its own page and stores its index as
 * Kaartenklik. The stored choice is what the page loads after swiping back, or when the page is
 * reached from another start page.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KaartenTest {

	@Test
	public void elkeKnopLaadtZijnKaartEnDeKeuzeBlijft() {
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		View kaarten = TestHulp.fragment(activity, KaartenFragment3.class).getView();
		// With nothing stored yet, the page opens ZichtWebi.
		assertTrue(TestHulp.geladen(kaarten).endsWith("pagina=ZichtWebi"));

		int[] knoppen = { R.id.button1, R.id.button2, R.id.button3, R.id.button4 };
		String[] paginas = { "TemperatuurWeb", "WindWeb", "ZichtWebi", "PollenDE" };
		for (int i = 0; i < knoppen.length; i++) {
			kaarten.findViewById(knoppen[i]).performClick();
			assertTrue(TestHulp.geladen(kaarten).endsWith("pagina=" + paginas[i]));
			// Button i stores i; e.g. button3 gives 2.
			assertEquals(i, TestHulp.prefs().getInt("Kaartenklik", -1));
		}

		kaarten.findViewById(R.id.button2).performClick();
		// Swiping away and back keeps WindWeb.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		assertTrue(TestHulp.geladen(kaarten).endsWith("pagina=WindWeb"));
	}

	@Test
	public void eenSprongNaarDeKaartenLaadtDeBewaardeKaart() {
		// Start page 0 makes the maps page the plain KaartenFragment3, which loads the stored
		// choice 0, TemperatuurWeb.
		TestHulp.prefs().edit().putString("algemeen", "0").putInt("Kaartenklik", 0).commit();
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		View kaarten = TestHulp.fragment(activity, KaartenFragment3.class).getView();
		assertTrue(TestHulp.geladen(kaarten).endsWith("pagina=TemperatuurWeb"));
	}
}
