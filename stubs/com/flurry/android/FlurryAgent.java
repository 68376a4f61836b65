// Stand-in for the Flurry analytics SDK: reports nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static void setReportLocation(boolean report) {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
