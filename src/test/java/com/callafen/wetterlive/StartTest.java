/*
 * Checks the state after a first start with the stored start tab 2 and a system font scale of 1.3.
 * The pager must open on the third of six tabs, the app must reset the font scale to 1, and the
 * purchase check must leave "gekocht" false. The start tab's map fragment must also have loaded
 * its page already.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void opentDeZesTabsOpDeStarttabUitDeInstellingen() {
		TestHulp.prefs().edit().putString("algemeen", "2").commit();
		// The scale is set before setup, so the activity starts under 1.3; the font assertion
		// below then shows the app overriding it.
		RuntimeEnvironment.setFontScale(1.3f);
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		assertEquals(2, pager.getCurrentItem());
		assertEquals("Das Wetter Live", activity.getTitle().toString());
		// Large system fonts are held at 1, and the purchase check has run (unpaid).
		assertEquals(1f, Globals.getInstance().getResources().getConfiguration().fontScale, 0f);
		assertNotNull(Globals.bp);
		assertFalse(TestHulp.prefs().getBoolean("gekocht", false));
		String[] titels = { "Radar", "Wetter Live", "Karten", "Vorhersage", "Pro", "Unwetter" };
		for (int i = 0; i < titels.length; i++) {
			assertEquals(titels[i], pager.getAdapter().getPageTitle(i).toString());
		}
		// The start tab gets the variant that loads in onCreateView: the saved map shows at once.
		assertTrue(TestHulp.fragment(activity, KaartenFragment3geselecteerd.class) != null);
		assertTrue(TestHulp.geladen(TestHulp.fragment(activity, KaartenFragment3geselecteerd.class).getView())
				.endsWith("pagina=ZichtWebi"));
	}
}
