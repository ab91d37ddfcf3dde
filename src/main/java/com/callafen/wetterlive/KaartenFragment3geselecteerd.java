/*
 * Shows one of three web-hosted maps in a WebView, chosen by three buttons that work like tabs. A
 * click restyles the buttons, loads that map through DownloadFromWeb and saves its index (0 to 2)
 * under "Kaartenklik" in the default shared preferences. onCreateView reads the key once to
 * restore the last choice, so the map loads when the view is built, not on later visibility
 * changes. DownloadFromWeb shows a progress bar during loading and an inline message plus a toast
 * on failure.
 */
package com.callafen.wetterlive;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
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

public class KaartenFragment3geselecteerd extends Fragment {

	/**
	 * Switched in opposite directions by DownloadFromWeb and its onPageFinished: one is VISIBLE
	 * while the other is GONE.
	 */
	private LinearLayout progressiebalk, webviewcontainer;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Button mButton1, mButton2, mButton3;
	private View myFragmentView;
	private WebView site;
	private TableLayout buttonbar_login;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		try {
			// Masking keeps only the size bits of screenLayout for comparison with the XLARGE
			// constant.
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

		// These lookups depend on myFragmentView having been inflated in the try block above.
		progressiebalk = (LinearLayout) myFragmentView
				.findViewById(R.id.progressiebalk);
		webviewcontainer = (LinearLayout) myFragmentView
				.findViewById(R.id.webviewcontainer);
		buttonbar_login = (TableLayout) myFragmentView
				.findViewById(R.id.buttonbar_login);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();

		mButton1 = (Button) myFragmentView.findViewById(R.id.button1);
		mButton2 = (Button) myFragmentView.findViewById(R.id.button2);
		mButton3 = (Button) myFragmentView.findViewById(R.id.button3);

		// Each of the three click handlers makes its button bold and white and the others normal
		// and gray, loads its map, then stores its index.
		mButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButton1.setTypeface(null, Typeface.BOLD);
				mButton2.setTypeface(null, Typeface.NORMAL);
				mButton3.setTypeface(null, Typeface.NORMAL);

				mButton1.setTextColor(Color.WHITE);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.GRAY);

				DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=TemperatuurWeb");

				editor.putInt("Kaartenklik", 0);
				// commit writes synchronously, so the stored index is already saved when the view
				// is next created.
				editor.commit();
			}
		});

		mButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mButton1.setTypeface(null, Typeface.NORMAL);
				mButton2.setTypeface(null, Typeface.BOLD);
				mButton3.setTypeface(null, Typeface.NORMAL);

				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.WHITE);
				mButton3.setTextColor(Color.GRAY);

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

				mButton1.setTextColor(Color.GRAY);
				mButton2.setTextColor(Color.GRAY);
				mButton3.setTextColor(Color.WHITE);

				DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=ZichtWebi");

				editor.putInt("Kaartenklik", 2);
				editor.commit();
			}
		});

		// The default 2 selects the third map when nothing is saved. KaartenFragment3 shares this
		// key and can store 3, which matches none of these branches, so then no map loads and no
		// button is highlighted.
		int Kaartenklik = prefs.getInt("Kaartenklik", 2);
		if (Kaartenklik == 0) {
			mButton1.setTypeface(null, Typeface.BOLD);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.NORMAL);

			mButton1.setTextColor(Color.WHITE);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.GRAY);

			DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=TemperatuurWeb");
		}

		if (Kaartenklik == 1) {
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.BOLD);
			mButton3.setTypeface(null, Typeface.NORMAL);

			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.WHITE);
			mButton3.setTextColor(Color.GRAY);

			DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=WindWeb");
		}

		if (Kaartenklik == 2) {
			mButton1.setTypeface(null, Typeface.NORMAL);
			mButton2.setTypeface(null, Typeface.NORMAL);
			mButton3.setTypeface(null, Typeface.BOLD);

			mButton1.setTextColor(Color.GRAY);
			mButton2.setTextColor(Color.GRAY);
			mButton3.setTextColor(Color.WHITE);

			DownloadFromWeb("http://kaarten.example/weer/de-weerimg.php?pagina=ZichtWebi");
		}

		((HoofdActivity) getActivity()).ZetTitel(getResources().getString(R.string.app_name));

		return myFragmentView;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	// webview
	public void DownloadFromWeb(String imageURL) {
		// Needs myFragmentView set; here every call comes after inflation in onCreateView or from
		// a click on its buttons.
		site = (WebView) myFragmentView.findViewById(R.id.WebView);
		site.setWebViewClient(new WebViewClient());
		site.getSettings().setJavaScriptEnabled(true);
		site.getSettings().setBuiltInZoomControls(true);
		site.getSettings().setDisplayZoomControls(false);
		site.setVerticalScrollBarEnabled(false);
		// Clearing the cache and using LOAD_NO_CACHE makes each load fetch the map fresh from the
		// network.
		site.clearCache(true);
		site.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		site.setHorizontalScrollBarEnabled(false);
		site.setBackgroundColor(Color.parseColor("#000000"));

		// The page first fits the view's width; pinch zoom stays available while its on-screen
		// buttons are hidden.
		site.getSettings().setLoadWithOverviewMode(true);
		site.getSettings().setUseWideViewPort(true);
		site.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// Shows the progress bar in place of the content until onPageFinished swaps them back.
		webviewcontainer.setVisibility(View.GONE);
		progressiebalk.setVisibility(View.VISIBLE);

		// Replaces the plain client set above; this one handles the load started at the end.
		site.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here keeps followed links in this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Also runs after the inline error page loads, so the message becomes visible.
				webviewcontainer.setVisibility(View.VISIBLE);
				progressiebalk.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);

				// %23 encodes '#', since a raw '#' in loadData's data URL would begin a fragment.
				view.loadData(
						"<html><body><font color=%23FFFFFF size=2>&nbsp;&nbsp;&nbsp;Keine Internetverbindung...</font></body></html>",
						"text/html", "UTF-8");

				//// toast
				try {

					// getActivity() is null once the fragment is detached; the catch keeps that
					// from crashing the callback.
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.t2, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
				}

			}
		});

		// Asynchronous: the method returns immediately, and the client above reacts when the load
		// finishes or fails.
		site.loadUrl(imageURL);
	}
}
