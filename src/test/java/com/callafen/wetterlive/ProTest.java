/*
 * Checks the Pro maps page: each button loads its map and stores the choice. The GFS map shows a
 * one-time tip and asks for Europa or Deutschland on a tap but not on a drag. A load error after
 * the activity is destroyed must not throw.
 */
package com.callafen.wetterlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProTest {

	@Test
	public void kaartenEnDeKeuzeEuropaOfDeutschland() {
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);
		View pro = TestHulp.fragment(activity, ProFragment5.class).getView();
		// With nothing stored yet, the page opens WeerkaartWebNieuw.
		assertTrue(TestHulp.geladen(pro).endsWith("pagina=WeerkaartWebNieuw"));

		pro.findViewById(R.id.button3).performClick();
		assertTrue(TestHulp.geladen(pro).endsWith("pagina=HirlamWeb"));
		pro.findViewById(R.id.button4).performClick();
		assertTrue(TestHulp.geladen(pro).endsWith("pagina=Bracknell"));

		// GFS: the tip once, Europe first.
		pro.findViewById(R.id.button1).performClick();
		assertTrue(TestHulp.geladen(pro).endsWith("pagina=GFSEUWeb"));
		// GFStip 1 marks the tip as shown; GFS is stored as Proklik 0.
		assertEquals(1, TestHulp.prefs().getInt("GFStip", 0));
		assertEquals(0, TestHulp.prefs().getInt("Proklik", -1));

		// A drag moves the map and asks nothing; a tap asks Europa or Deutschland; OK loads the chosen one.
		View kaart = pro.findViewById(R.id.WebView);
		ShadowAlertDialog.reset();
		// A move from y 5 to 300 counts as a drag; dy 5 is a tap at the starting point.
		veeg(kaart, 5, 300);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		veeg(kaart, 5, 5);
		AlertDialog keuze = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, keuze.getListView().getCount());
		shadowOf(keuze).clickOnItem(1);
		// Row 1 is Deutschland; after OK it is stored as 1 and GFSDEWeb loads.
		keuze.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, TestHulp.prefs().getInt("GFSRegioKeuze", 0));
		assertTrue(TestHulp.geladen(pro).endsWith("pagina=GFSDEWeb"));

		// Another map takes no region dialog.
		pro.findViewById(R.id.button2).performClick();
		ShadowAlertDialog.reset();
		veeg(kaart, 5, 5);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eenLaadfoutNaHetSluitenLaatDeAppStaan() {
		// GFS is stored with the tip already seen, so the page opens on GFS without a dialog.
		TestHulp.prefs().edit().putInt("Proklik", 0).putInt("GFStip", 1).commit();
		ActivityController<HoofdActivity> scherm = Robolectric.buildActivity(HoofdActivity.class).setup();
		((ViewPager) scherm.get().findViewById(R.id.pager)).setCurrentItem(4);
		WebView kaart = (WebView) TestHulp.fragment(scherm.get(), ProFragment5.class).getView().findViewById(R.id.WebView);
		scherm.pause().stop().destroy();
		// Error code -2 after destroy; the test passes when the client's handler does not throw.
		shadowOf(kaart).getWebViewClient().onReceivedError(kaart, -2, "offline", "http://maps.example/");
	}

	/** A finger down at the map's corner and up again after moving it dy pixels down. */
	private static void veeg(View kaart, float x, float dy) {
		long t = SystemClock.uptimeMillis();
		kaart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		// Only a real drag sends a move; dy 5 keeps down and up at the same point.
		if (dy > 5) {
			kaart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, dy, 0));
		}
		kaart.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, dy, 0));
	}
}
