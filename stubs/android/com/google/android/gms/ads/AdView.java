/*
 * Stand-in for the Google Mobile Ads banner view (an ad service, not rebuilt here). It can be placed
 * in a layout and takes an ad request, but shows no ad and contacts no ad server.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
