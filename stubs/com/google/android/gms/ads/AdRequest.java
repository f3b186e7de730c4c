/*
 * Stand-in for the Google Mobile Ads AdRequest, which is not rebuilt here: it asks for no ads.
 * Only the members the game calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
