/*
 * Stand-in for the Google Mobile Ads request (an ad service, not rebuilt here): only the builder
 * that the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
