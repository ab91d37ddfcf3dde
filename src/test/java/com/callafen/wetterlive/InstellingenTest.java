/*
 * Checks the settings screen's list summaries, its required keys and its close button. It also
 * checks that the chosen start page is where HoofdActivity opens, and that a buy click leaves the
 * app unpaid.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstellingenTest {

	@Test
	public void samenvattingenBijgewerktEnSluiten() {
		TestHulp.prefs().edit().putString("algemeen", "5").commit();
		SetAppPreference instellingen = Robolectric.buildActivity(SetAppPreference.class).setup().get();
		ListPreference start = (ListPreference) instellingen.getPreferenceScreen().findPreference("algemeen");
		ListPreference wind = (ListPreference) instellingen.getPreferenceScreen().findPreference("windschakelaar");
		// Summaries show the stored choice: "5" is Unwetter, and an unset wind unit reads
		// Beaufort.
		assertEquals("Einstellung: Unwetter", start.getSummary());
		assertEquals("Einstellung: Beaufort (Bft)", wind.getSummary());

		// setValue persists the value, and the summaries already show the new choice.
		start.setValue("3");
		wind.setValue("2");
		assertEquals("Einstellung: Vorhersage", start.getSummary());
		assertEquals("Einstellung: km/h", wind.getSummary());
		for (String sleutel : new String[] { "widgettxtzwart", "Wtransparant", "MWtransparant", "Vtransparant", "Zonmaantransparant",
				"HiResIconen", "ticker", "compatmodus", "windschakelaar_nieuw" }) {
			assertTrue(sleutel, instellingen.getPreferenceScreen().findPreference(sleutel) != null);
		}

		// button_pref closes the settings screen.
		instellingen.findViewById(R.id.button_pref).performClick();
		assertTrue(instellingen.isFinishing());

		// The chosen start tab is where the app opens.
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		// The "3" set above opens on TAB_VERWACHTING.
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void aankoopBlijftOnbetaald() {
		BillingActivity koop = Robolectric.buildActivity(BillingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Idling lets setup finish before the click; the refused purchase shows t14 and gekocht
		// stays false.
		koop.findViewById(R.id.koopknop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(koop.getString(R.string.t14), ((TextView) koop.findViewById(R.id.statusbericht)).getText().toString());
		assertFalse(TestHulp.prefs().getBoolean("gekocht", false));
	}
}
