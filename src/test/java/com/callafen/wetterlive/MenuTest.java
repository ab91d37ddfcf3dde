/*
 * Checks that each options menu entry reaches its target. Settings and purchase start their
 * activities, item 2 opens the chooser on page 4 and item 3 stores a region. A paid user's menu
 * has no purchase entry.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void elkeMenukeuzeBereiktZijnScherm() {
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		ShadowActivity scherm = shadowOf(activity);
		Menu menu = new RoboMenu(activity);
		// The menu is filled by hand on a RoboMenu so that its entries can be inspected.
		activity.onCreateOptionsMenu(menu);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Unpaid: the purchase entry is there.
		assertNotNull(menu.findItem(R.id.menuitem4));

		scherm.clickMenuItem(R.id.menuitem1);
		// getNextStartedActivity returns the intent from the last click.
		assertEquals(SetAppPreference.class.getName(), scherm.getNextStartedActivity().getComponent().getClassName());
		scherm.clickMenuItem(R.id.menuitem4);
		assertEquals(BillingActivity.class.getName(), scherm.getNextStartedActivity().getComponent().getClassName());

		scherm.clickMenuItem(R.id.menuitem2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, pager.getCurrentItem());
		assertNotNull(TestHulp.fragment(activity, GeoConfigFragment5.class).getView());
		assertEquals("Ihre Orte", pager.getAdapter().getPageTitle(4).toString());

		scherm.clickMenuItem(R.id.menuitem3);
		AlertDialog regio = ShadowAlertDialog.getLatestAlertDialog();
		// One row per REGIOS entry; row 6 is stored and the dialog closes.
		assertEquals(8, regio.getListView().getCount());
		shadowOf(regio).clickOnItem(6);
		assertEquals(6, TestHulp.prefs().getInt("RegioVorhersageKeuze", 0));
		assertTrue(!regio.isShowing());
	}

	@Test
	public void betaaldMenuZonderAankoop() {
		TestHulp.prefs().edit().putBoolean("gekocht", true).commit();
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// gekocht makes onCreateOptionsMenu use hoofdmenu_gekocht, which keeps item 3 but has no
		// item 4.
		assertNull(menu.findItem(R.id.menuitem4));
		assertNotNull(menu.findItem(R.id.menuitem3));
	}
}
