// Stand-in for the Google Play licensing client: the licence server is out of reach, so every
// check is refused.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
	/** The reason passed to dontAllow: not licensed. */
	public static final int NOT_LICENSED = 1;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	/** Answers at once, on the caller's thread. */
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}

	public void onDestroy() {
	}
}
