/*
 * Shows weather map pages in one WebView, with a four-button bar that picks which page to load.
 * The index of the last button pressed (0 to 3) is stored under "Proklik" and restored when the
 * view is created, with 1 as the default. Button 0 loads the GFS map for the region stored under
 * "GFSRegioKeuze". On that map only, a tap opens a dialog that changes the region, and the first
 * GFS load also shows a one-time tip. Every load hides the WebView container behind a progress bar
 * until the page finishes, and a load error replaces the page with a short message and a toast.
 */
package com.callafen.wetterlive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

/**
 * Every field is filled in onCreateView, so the loaders and listeners below depend on that having
 * run first.
 */
public class ProFragment5 extends Fragment {
	private View myFragmentView;
	private LinearLayout progressiebalk;
	private LinearLayout webviewcontainer;
	private WebView site;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private TableLayout buttonbar_login;
	Button mButton1;
	Button mButton2;
	Button mButton3;
	Button mButton4;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		try {
			// Large screens and the listed tablets get the landscape layout
			boolean xlarge = ((getActivity().getApplicationContext()
					.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
			String device = Build.DEVICE;

			if (xlarge || device.equals("GT-P6800") || device.equals("GT-P6810")
					|| device.equals("SM-T310")
					|| device.equals("SM-T211") || device.equals("ME371MG")
					|| device.equals("lt01wifi") || device.equals("razorg")
					|| device.equals("razor") || device.equals("manta")
					|| device.equals("grouper")) {

				// attachToRoot is false because the fragment framework attaches the view that
				// onCreateView returns.
				myFragmentView = inflater.inflate(
						R.layout.profragment5_landscape, container, false);

			} else {
				myFragmentView = inflater.inflate(R.layout.profragment5,
						container, false);

			}

		} catch (Exception e) {
		}

		// The two containers are swapped by both loaders and their clients: the progress bar is
		// shown while a page loads, and the WebView container once it has finished.
		progressiebalk = (LinearLayout) myFragmentView
				.findViewById(R.id.progressiebalk);
		webviewcontainer = (LinearLayout) myFragmentView
				.findViewById(R.id.webviewcontainer);
		buttonbar_login = (TableLayout) myFragmentView
				.findViewById(R.id.buttonbar_login);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// This editor field is shared. The button listeners write through it, and the region
		// dialog replaces it with a fresh prefs.edit().
		editor = prefs.edit();

		mButton1 = (Button) myFragmentView.findViewById(R.id.button1);
		mButton2 = (Button) myFragmentView.findViewById(R.id.button2);
		mButton3 = (Button) myFragmentView.findViewById(R.id.button3);
		mButton4 = (Button) myFragmentView.findViewById(R.id.button4);

		// All four listeners follow one pattern: bold white text on the pressed button, normal
		// gray on the rest, load its page, then commit its index under "Proklik" so the next
		// onCreateView restores the same choice.
		mButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mButton1.setTypeface(null, Typeface.BOLD);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton1.setTextColor(Color.WHITE);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.GRAY);

				JuisteGFSKaartTonen();

				editor.putInt("Proklik", 0);
				editor.commit();

			}
		});

		mButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.BOLD);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.WHITE);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.GRAY);

				DownloadFromWeb("http://maps.example/weer/de-weerimg.php?pagina=WeerkaartWebNieuw");

				editor.putInt("Proklik", 1);
				editor.commit();
			}
		});

		mButton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.BOLD);
				mButton4.setTypeface(null, Typeface.NORMAL);
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.WHITE);
				mButton4.setTextColor(Color.GRAY);

				DownloadFromWeb("http://maps.example/weer/de-weerimg.php?pagina=HirlamWeb");

				editor.putInt("Proklik", 2);
				editor.commit();
			}
		});

		mButton4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.BOLD);
				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.WHITE);

				DownloadFromWeb("http://maps.example/weer/de-weerimg.php?pagina=Bracknell");

				editor.putInt("Proklik", 3);
				editor.commit();
			}
		});

		// Laatste stand herstellen in buttonbar
		int Proklik = prefs.getInt("Proklik", 1);
		// With no stored value the default 1 selects the second button, so a first start shows the
		// WeerkaartWebNieuw page. A stored value outside 0 to 3 matches no branch, so no page
		// loads and the buttons keep their layout styling.
		if (Proklik == 0) {
			mButton1.setTypeface(null, Typeface.BOLD);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton1.setTextColor(Color.WHITE);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.GRAY);
			JuisteGFSKaartTonen();
		}
		if (Proklik == 1) {
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.BOLD);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.WHITE);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.GRAY);
			DownloadFromWeb("http://maps.example/weer/de-weerimg.php?pagina=WeerkaartWebNieuw");
		}

		if (Proklik == 2) {
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.BOLD);
			mButton4.setTypeface(null, Typeface.NORMAL);
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.WHITE);
			mButton4.setTextColor(Color.GRAY);
			DownloadFromWeb("http://maps.example/weer/de-weerimg.php?pagina=HirlamWeb");
		}

		if (Proklik == 3) {
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);
			mButton4.setTypeface(null, Typeface.BOLD);
			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);
			mButton4.setTextColor(Color.WHITE);
			DownloadFromWeb("http://maps.example/weer/de-weerimg.php?pagina=Bracknell");
		}

		((HoofdActivity) getActivity()).ZetTitel(getResources().getString(
				R.string.app_name));

		return myFragmentView;
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		// When the fragment becomes visible, the activity switches off its location chooser. This
		// call can arrive before the fragment is attached, when getActivity() returns null, and
		// the catch ignores that and any other exception.
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			try {
				((HoofdActivity) getActivity())
						.SchakelLocatieKiezerUitZonderNavigatie();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads a non-GFS map page. The WebView is looked up again on every call, and its cache is
	 * cleared with LOAD_NO_CACHE so each load fetches the map fresh. Wide viewport and overview
	 * mode fit the page to the view width. Zoom controls are set to stay hidden, and that setting
	 * persists when the regional loader runs later.
	 */
	public void DownloadFromWeb(String imageURL) {
		site = (WebView) myFragmentView.findViewById(R.id.WebView);
		site.setWebViewClient(new WebViewClient());
		site.getSettings().setJavaScriptEnabled(true);
		site.getSettings().setBuiltInZoomControls(true);
		site.getSettings().setDisplayZoomControls(false);
		site.setVerticalScrollBarEnabled(false);
		site.clearCache(true);
		site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		site.setHorizontalScrollBarEnabled(false);
		site.setBackgroundColor(Color.parseColor("#000000"));
		// The region dialog belongs to the GFS map alone.
		site.setOnTouchListener(null);
		site.getSettings().setLoadWithOverviewMode(true);
		site.getSettings().setUseWideViewPort(true);
		site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// This starts the loading state. onPageFinished or the error path below ends it.
		webviewcontainer.setVisibility(View.GONE);
		progressiebalk.setVisibility(View.VISIBLE);

		site.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// This also runs after the error page from loadData finishes, so a failed load
				// ends with the message shown rather than a spinning progress bar.
				webviewcontainer.setVisibility(View.VISIBLE);
				progressiebalk.setVisibility(View.GONE);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The %23 is the URL-encoded '#' of the white colour value. loadData treats its
				// data as URL-encoded, so a bare '#' would cut the markup short.
				view.loadData(
						"<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Keine Internetverbindung...</font></body></html>",
						"text/html", "UTF-8");

				// The error can arrive after the fragment has left its activity, when
				// getActivity() is null. Any exception from the toast is ignored.
				try {
					Toast.makeText(
							getActivity().getApplicationContext(),
							R.string.t2,
							Toast.LENGTH_LONG).show();
				} catch (Exception fout) {
				}
			}
		});

		site.loadUrl(imageURL);
	}

	/**
	 * Loads a GFS regional map with the same settings as DownloadFromWeb. It adds a tap listener
	 * that opens the region dialog and sets setInitialScale(1), a percentage that asks for the
	 * smallest zoom so the whole map starts in view.
	 */
	public void DownloadFromWebRegio(String imageURL) {
		// Both loaders configure the single WebView from the layout. Whatever is set only here,
		// such as the initial scale, stays on it after switching to another map; DownloadFromWeb
		// removes the touch listener.
		WebView site2 = (WebView) myFragmentView.findViewById(R.id.WebView);
		site2.setWebViewClient(new WebViewClient());
		site2.getSettings().setJavaScriptEnabled(true);
		site2.getSettings().setBuiltInZoomControls(true);
		site2.setVerticalScrollBarEnabled(false);
		site2.clearCache(true);
		site2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		site2.setHorizontalScrollBarEnabled(false);
		site2.setBackgroundColor(Color.parseColor("#000000"));
		// Each call attaches a new listener with its own gesture detector, replacing the previous
		// one.
		site2.setOnTouchListener(new WebViewClickListener(site2));
		site2.getSettings().setLoadWithOverviewMode(true);
		site2.getSettings().setUseWideViewPort(true);
		site2.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		site2.setInitialScale(1);
		webviewcontainer.setVisibility(View.GONE);
		progressiebalk.setVisibility(View.VISIBLE);

		site2.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webviewcontainer.setVisibility(View.VISIBLE);
				progressiebalk.setVisibility(View.GONE);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				view.loadData(
						"<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Keine Internetverbindung...</font></body></html>",
						"text/html", "UTF-8");

				try {
					Toast.makeText(
							getActivity().getApplicationContext(),
							R.string.t2,
							Toast.LENGTH_LONG).show();
				} catch (Exception fout) {
				}
			}
		});

		site2.loadUrl(imageURL);
	}

	/**
	 * Watches touches on the GFS map and turns a single tap into the region-choice dialog.
	 */
	private class WebViewClickListener implements OnTouchListener {
		private int position;
		private ViewGroup vg;
		private WebView wv;
		private GestureDetector tikken;

		public WebViewClickListener(WebView wv) {
			this.wv = wv;
			// onSingleTapUp returning true makes onTouchEvent report true for the lift that ends a
			// tap. Scrolls, flings and long presses leave it false.
			tikken = new GestureDetector(wv.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return true;
				}
			});
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a tap opens the dialog, once on its finger lift; a scroll or pinch zoom does not.
			// No event is consumed, so the WebView gets them all for scrolling and pinch zoom.
			if (tikken.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
				sendClick();
			}
			return false;
		}

		/**
		 * Builds a single-choice dialog whose preselected row is the stored region. Row 0 is
		 * Europa and row 1 is Deutschland, matching how JuisteGFSKaartTonen maps 0 to GFSEUWeb and
		 * 1 to GFSDEWeb.
		 */
		public void sendClick() {

			getActivity().getApplicationContext();

			// setup our alert dialog builder
			final CharSequence[] items = { "Europa", "Deutschland" };

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Wechseln");
			int selected = prefs.getInt("GFSRegioKeuze", 0);
			builder.setSingleChoiceItems(items, selected,
					new DialogInterface.OnClickListener() {

						// Each row click commits the region at once. If the dialog is dismissed
						// without OK, the new region is still stored and the current map stays
						// until the next GFS load.
						public void onClick(DialogInterface dialog, int item) {

							// This reassigns the shared editor field, so the button listeners
							// afterwards write through this new editor.
							editor = prefs.edit();

							if (items[item] == "Europa") {
								editor.putInt("GFSRegioKeuze", 0);
							}

							else if (items[item] == "Deutschland") {
								editor.putInt("GFSRegioKeuze", 1);
							}
							editor.commit();
						}
					});
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// OK reloads the GFS map for the region now stored. GFStip is already
							// 1 at this point, so the tip does not appear again.
							JuisteGFSKaartTonen();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Chooses and loads the GFS map. When "GFStip" is still 0, which is also its default, the tip
	 * dialog is shown and the flag is set to 1, so the tip appears on the first GFS load only. The
	 * dialog does not block, so the map loads behind it.
	 */
	private void JuisteGFSKaartTonen() {

		// Stand van de preference laden anders ingesteld?
		int echtegfstip = prefs.getInt("GFStip", 0); // 0 = Aan
		if (echtegfstip == 0) {
			GFSTipDialog();
			// This local editor shadows the shared field and is used only for the tip flag.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("GFStip", 1);
			editor.commit();
		}
		
		int selected = prefs.getInt("GFSRegioKeuze", 0);
		// A region value other than 0 or 1 loads nothing and leaves the previous page and loading
		// state as they are.
		if (selected == 0) {
			String image_URL = "http://maps.example/weer/de-weerimg.php?pagina=GFSEUWeb";
			DownloadFromWebRegio(image_URL);
		} else if (selected == 1) {
			String image_URL = "http://maps.example/weer/de-weerimg.php?pagina=GFSDEWeb";
			DownloadFromWebRegio(image_URL);
		}

	}

	/**
	 * Shows the one-time GFS info text. Its single OK button only closes the dialog, and the
	 * "GFStip" flag is set by the caller, not here.
	 */
	public void GFSTipDialog() {
		AlertDialog aboutDialog = new AlertDialog.Builder(getActivity())
				.create();
		aboutDialog
				.setTitle("Info");
		aboutDialog
				.setMessage("Hier sehen Sie die aktuelle Wettervorhersagekarten auf Basis der 6-stuendigen Simulationen"
						+ " des amerikanischen GFS (Global Forecast System) Modells.\n"
						+ "\n"
						+ "Die Prognosen werden alle vier Stunden aktualisiert.\n"
						+ "\n"
						+ "Die Daten entsprechen der Weltzeit UTC: In Deutschland gilt UTC plus 1 Stunde w"
						+ "\u00e4hrend"
						+ " der Winterzeit bzw. UTC plus 2 Stunden w\u00e4hrend der "
						+ "Sommerzeit.\n"
						+ "\n"
						+ "Klicken Sie auf das Bild um die Deutschlandkarten an zu schauen.\n"
						+ "\n" + "(Diesen Tipp erscheint einmalig).");

		aboutDialog.setButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Don't do anything
					}
				});

		aboutDialog.show(); // Show the dialog
	}

}
