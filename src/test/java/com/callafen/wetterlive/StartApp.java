/*
 * Starts the main activity, or places the six widgets, under Robolectric and prints a text
 * snapshot of what the user would see. It asserts nothing. Both entry points first give the
 * location service a network fix built from the lat/lon system properties. They then let the app's
 * queued work run before reading the views. The recursive toon walk turns a view tree into lines:
 * it prints visible text, the URLs loaded by web views and the resource names of images, and it
 * descends only into groups that match none of those cases.
 */
package com.callafen.wetterlive;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host as a user opens it and prints what the screen shows (README). Not a
 * test: run it with -Dtest=StartApp#start, or StartApp#widgets to put the six widgets on a home
 * screen. Options: -Dlat= -Dlon= the device's position (default Frankfurt am Main), -Dtab=0..5 the
 * start tab of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * Starts the feed server before each run and stops it after, so the feeds are up while the app
	 * loads.
	 */
	@Rule
	public final TestHulp.Feeds feeds = new TestHulp.Feeds();

	@Test
	public void start() throws Exception {
		// Without -Dlat and -Dlon the fix is at 50.11, 8.68, and its time is set 60000 ms (one
		// minute) before now.
		TestHulp.geefFix("network", Double.parseDouble(System.getProperty("lat", "50.11")),
				Double.parseDouble(System.getProperty("lon", "8.68")), 60000);
		// The start tab is written under the preference "algemeen" only when -Dtab is given;
		// otherwise the preference is left as it is.
		if (System.getProperty("tab") != null) {
			TestHulp.prefs().edit().putString("algemeen", System.getProperty("tab")).commit();
		}
		// setup() carries the activity through create, start and resume and makes it visible, so
		// the pager and its pages exist before the reads below.
		HoofdActivity activity = Robolectric.buildActivity(HoofdActivity.class).setup().get();
		// The warnings table starts loading 500 ms after its page is made.
		Thread.sleep(800);
		// Drains the AsyncTask queue and the main looper several times, so results of loads the
		// pages started are on screen before printing.
		TestHulp.wachtOpTaken();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		StringBuilder scherm = new StringBuilder("Titel: " + activity.getTitle() + "\nTabs:");
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			String titel = pager.getAdapter().getPageTitle(i).toString();
			// The current tab is put in brackets, e.g. " A [B] C" when item 1 is current.
			scherm.append(i == pager.getCurrentItem() ? " [" + titel + "]" : " " + titel);
		}
		scherm.append("\n");
		// The pager also keeps neighbouring pages as children; only the child whose left edge
		// equals the scroll offset is the page in view, and the tab strip is skipped because it is
		// not a page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View pagina = pager.getChildAt(i);
			if (pagina.getLeft() == pager.getScrollX() && !(pagina instanceof android.support.v4.view.PagerTabStrip)) {
				toon(pagina, scherm);
			}
		}
		AlertDialog dialoog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog raised during start is printed only if it is still showing.
		if (dialoog != null && dialoog.isShowing()) {
			scherm.append("Dialog: ").append(shadowOf(dialoog).getTitle()).append(" - ").append(shadowOf(dialoog).getMessage()).append("\n");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			scherm.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append("\n");
		}
		System.out.println("\n" + scherm);
	}

	@Test
	public void widgets() {
		TestHulp.geefFix("network", Double.parseDouble(System.getProperty("lat", "50.11")),
				Double.parseDouble(System.getProperty("lon", "8.68")), 60000);
		ShadowAppWidgetManager thuisscherm = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		Object[][] widgets = { { WeerWidgetLive.class, R.layout.widgetlive }, { WeerWidgetLive_groot.class, R.layout.widgetlive_groot_def },
				{ WeerWidgetLive_klein.class, R.layout.widgetlive_klein }, { WeerWidgetVorhersage.class, R.layout.widgetvorhersage },
				{ WeerWidgetZonMaan.class, R.layout.widgetzonmaan }, { WeerWidgetRadar.class, R.layout.widget_radar } };
		StringBuilder scherm = new StringBuilder();
		for (Object[] w : widgets) {
			@SuppressWarnings("unchecked")
			int id = thuisscherm.createWidget((Class<? extends AppWidgetProvider>) w[0], (Integer) w[1]);
			// Idling the main looper runs what the widget's update posted, so the printed views
			// hold the finished update.
			shadowOf(Looper.getMainLooper()).idle();
			scherm.append("--- ").append(((Class<?>) w[0]).getSimpleName()).append("\n");
			toon(thuisscherm.getViewFor(id), scherm);
		}
		System.out.println("\n" + scherm);
	}

	/**
	 * An invisible or gone view ends the walk for its whole subtree. A TextView with empty text,
	 * or an ImageView without a name, falls through to the ViewGroup test and, since neither is a
	 * group, prints nothing.
	 */
	private static void toon(View v, StringBuilder scherm) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only ids whose top byte is 0x7f, the package byte Android gives an app's own resources,
		// get a name prefix; framework and generated ids print without one.
		String naam = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
		if (v instanceof WebView) {
			scherm.append("  [").append(naam).append(shadowOf((WebView) v).getLastLoadedUrl()).append("]\n");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			scherm.append("  ").append(naam).append(((TextView) v).getText()).append("\n");
		} else if (v instanceof ImageView && naam.length() > 0) {
			Drawable d = ((ImageView) v).getDrawable();
			// getCreatedFromResId is 0 for a drawable not loaded from a resource; such a bitmap is
			// shown by its size, e.g. "Bild 400x300", and a missing drawable is shown as "leer".
			int beeld = d == null ? 0 : shadowOf(d).getCreatedFromResId();
			String wat = beeld > 0 ? v.getResources().getResourceEntryName(beeld)
					: d instanceof BitmapDrawable ? "Bild " + d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight() : "leer";
			scherm.append("  ").append(naam).append("(").append(wat).append(")\n");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				toon(((ViewGroup) v).getChildAt(i), scherm);
			}
		}
	}
}
