/*
 * Stand-in for the Heyzap ad SDK's InterstitialAd, which is not rebuilt here: it fetches and
 * shows no ads. Only the members the game calls.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {

	public static void fetch() {
	}

	public static void display(Activity activity) {
	}
}
