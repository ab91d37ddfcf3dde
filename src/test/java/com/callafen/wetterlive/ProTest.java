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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProTest {

	@Test
	public void kaartenEnDeKeuzeEuropaOfDeutschland() {
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);
		View pro = TestHulp.fragment(activity, ProFragment5.class).getView();
		assertTrue(TestHulp.geladen(pro).endsWith("pagina=WeerkaartWebNieuw"));

		pro.findViewById(R.id.button3).performClick();
		assertTrue(TestHulp.geladen(pro).endsWith("pagina=HirlamWeb"));
		pro.findViewById(R.id.button4).performClick();
		assertTrue(TestHulp.geladen(pro).endsWith("pagina=Bracknell"));

		// GFS: the tip once, Europe first.
		pro.findViewById(R.id.button1).performClick();
		assertTrue(TestHulp.geladen(pro).endsWith("pagina=GFSEUWeb"));
		assertEquals(1, TestHulp.prefs().getInt("GFStip", 0));
		assertEquals(0, TestHulp.prefs().getInt("Proklik", -1));

		// A tap on the map asks Europa or Deutschland; OK loads the chosen one.
		long t = SystemClock.uptimeMillis();
		pro.findViewById(R.id.WebView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		AlertDialog keuze = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, keuze.getListView().getCount());
		shadowOf(keuze).clickOnItem(1);
		keuze.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, TestHulp.prefs().getInt("GFSRegioKeuze", 0));
		assertTrue(TestHulp.geladen(pro).endsWith("pagina=GFSDEWeb"));
	}
}
