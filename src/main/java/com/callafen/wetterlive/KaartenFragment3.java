/*
 * Shows one of four web-hosted maps in a WebView, chosen by four buttons that work like tabs. Each
 * click restyles the buttons, loads that button's URL through DownloadFromWeb and saves its index
 * under "Kaartenklik" in the default shared preferences. DeJuisteDownloaden reads the index back
 * and repeats the same styling and load. It runs each time the page becomes visible and once from
 * onCreateView, so the last choice comes back. While a page loads, DownloadFromWeb shows a
 * progress bar in place of the content, and on a load error it shows an inline message and a
 * toast.
 */
package com.callafen.wetterlive;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class KaartenFragment3 extends Fragment {

	/**
	 * These two are switched in opposite directions: DownloadFromWeb makes progressiebalk VISIBLE
	 * and webviewcontainer GONE, and onPageFinished swaps them back.
	 */
	private LinearLayout progressiebalk, webviewcontainer;
	/**
	 * Set in onCreateView and null before it; editor writes the selected index that prefs reads
	 * back in DeJuisteDownloaden.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Button mButton1, mButton2, mButton3, mButton4;
	private View myFragmentView;
	private WebView site;
	private TableLayout buttonbar_login;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			// Masking keeps only the size bits of screenLayout, so the value can be compared
			// directly with the XLARGE constant.
			final int screenSize = getActivity().getApplicationContext()
					.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;
			boolean xlarge = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
			String device = Build.DEVICE;
			// extra-large screens and these tablet devices get the landscape layout
			if (xlarge || device.equals("GT-P6800") || device.equals("GT-P6810")
					|| device.equals("SM-T310") || device.equals("SM-T211") || device.equals("ME371MG") || device.equals("lt01wifi") || device.equals("razorg") || device.equals("razor")
					|| device.equals("manta") || device.equals("grouper")) {
				myFragmentView = inflater.inflate(
						R.layout.kaartenfragment3_landscape, container, false);
			}
			else {
				myFragmentView = inflater.inflate(R.layout.kaartenfragment3,
						container, false);
			}
		} catch (Exception e) {
		}

		// These lookups need myFragmentView, which is set only by a successful inflate in the try
		// block above.
		progressiebalk = (LinearLayout) myFragmentView
				.findViewById(R.id.progressiebalk);
		webviewcontainer = (LinearLayout) myFragmentView
				.findViewById(R.id.webviewcontainer);
		buttonbar_login = (TableLayout) myFragmentView
				.findViewById(R.id.buttonbar_login);

		// The default preferences file is shared across the app, so KaartenFragment3geselecteerd
		// reads the same "Kaartenklik" value.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();

		mButton1 = (Button) myFragmentView.findViewById(R.id.button1);
		mButton2 = (Button) myFragmentView.findViewById(R.id.button2);
		mButton3 = (Button) myFragmentView.findViewById(R.id.button3);
		mButton4 = (Button) myFragmentView.findViewById(R.id.button4);

		// All four click handlers follow one pattern: the clicked button turns bold and white, the
		// others turn normal and gray, then its map loads and its index (0 to 3) is stored.
		mButton1.setOnClickListener(new View.OnClickListener() {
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

				DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=TemperatuurWeb");

				// commit writes synchronously, so the new index is already saved when
				// DeJuisteDownloaden next reads it.
				editor.putInt("Kaartenklik", 0);
				editor.commit();
			}
		});

		mButton2.setOnClickListener(new View.OnClickListener() {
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

				DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=WindWeb");

				editor.putInt("Kaartenklik", 1);
				editor.commit();
			}
		});

		mButton3.setOnClickListener(new View.OnClickListener() {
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

				DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=ZichtWebi");

				editor.putInt("Kaartenklik", 2);
				editor.commit();
			}
		});

		mButton4.setOnClickListener(new View.OnClickListener() {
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

				DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=PollenDE");

				editor.putInt("Kaartenklik", 3);
				editor.commit();
			}
		});

		site = (WebView) myFragmentView.findViewById(R.id.WebView);
		site.setBackgroundColor(Color.parseColor("#000000"));
		// Until a map load replaces it, the WebView shows an empty page on the black background.
		site.loadData("", "text/html", "UTF-8");

		final Handler handler = new Handler();
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				timer.cancel();
				handler.post(new Runnable() {
					public void run() {

					}

				});
			}
		};
		timer.schedule(task, 1000);

		// A page shown before its view existed loads its map now.
		if (getUserVisibleHint()) {
			DeJuisteDownloaden();
		}

		((HoofdActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));

		return myFragmentView;
	}

	/**
	 * Reloads the saved map every time the page becomes visible. This can run before onCreateView
	 * has set prefs and the buttons; the exception from that is caught inside DeJuisteDownloaden,
	 * and onCreateView loads the map instead.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			DeJuisteDownloaden();
		}
	}

	public void DeJuisteDownloaden() {
		try {

			// With nothing saved, the default 2 selects the third button and its map. A stored
			// value outside 0 to 3 matches no branch below, so nothing is styled or loaded.
			int Kaartenklik = prefs.getInt("Kaartenklik", 2);
			// Only one branch can match. Each repeats its click handler's styling and URL but does
			// not write the preference again.
			if (Kaartenklik == 0) {
				mButton1.setTypeface(null, Typeface.BOLD);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);

				mButton1.setTextColor(Color.WHITE);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.GRAY);

				DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=TemperatuurWeb");
			}

			if (Kaartenklik == 1) {
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.BOLD);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.NORMAL);

				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.WHITE);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.GRAY);

				DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=WindWeb");
			}

			if (Kaartenklik == 2) {
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.BOLD);
				mButton4.setTypeface(null, Typeface.NORMAL);

				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.WHITE);
				mButton4.setTextColor(Color.GRAY);

				DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=ZichtWebi");

			}

			if (Kaartenklik == 3) {
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);
				mButton4.setTypeface(null, Typeface.BOLD);

				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);
				mButton4.setTextColor(Color.WHITE);

				DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=PollenDE");

			}

		} catch (Exception e) {
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// webview
	public void DownloadFromWeb(String imageURL) {
		// Needs onCreateView to have run first; before that myFragmentView is null and this lookup
		// throws, which the catch in DeJuisteDownloaden absorbs.
		site = (WebView) myFragmentView.findViewById(R.id.WebView);
		site.setWebViewClient(new WebViewClient());
		site.getSettings().setJavaScriptEnabled(true);
		site.getSettings().setBuiltInZoomControls(true);
		site.getSettings().setDisplayZoomControls(false);
		site.setVerticalScrollBarEnabled(false);
		// Clearing the cache and setting LOAD_NO_CACHE makes each call fetch the map from the
		// network instead of showing a stored copy.
		site.clearCache(true);
		site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		site.setHorizontalScrollBarEnabled(false);
		site.setBackgroundColor(Color.parseColor("#000000"));

		// Overview mode with a wide viewport first fits the whole page to the view's width; pinch
		// zoom stays on while its on-screen buttons are hidden.
		site.getSettings().setLoadWithOverviewMode(true);
		site.getSettings().setUseWideViewPort(true);
		site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// Shows the progress bar while the map loads; the client's onPageFinished below reverses
		// this.
		webviewcontainer.setVisibility(View.GONE);
		progressiebalk.setVisibility(View.VISIBLE);

		// This client replaces the plain one set above, and it handles the load started at the end
		// of this method.
		site.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps followed links inside this
				// WebView instead of passing them to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// This also fires for the error page loaded in onReceivedError, so the message
				// replaces the progress bar.
				webviewcontainer.setVisibility(View.VISIBLE);
				progressiebalk.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);

				// %23 is the percent-encoded '#'; loadData builds a data URL, in which a raw '#'
				// would begin a fragment and cut off the colour value.
				view.loadData(
						"<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Keine Internetverbindung...</font></body></html>",
						"text/html", "UTF-8");

				//// toast
				try {

					// getActivity() returns null once the fragment is detached; the empty catch
					// absorbs the resulting exception so the error callback does not crash.
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.t2, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}

			}
		});

		// The load runs asynchronously: the method returns at once, and the client above handles
		// completion or failure.
		site.loadUrl(imageURL);
	}
}
