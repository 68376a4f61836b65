// Stand-in for the au Market licence client: the licence server is out of reach, so every
// check fails.
package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.Map;

public class ALMLClient {
	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int response, String signedContent, String signature, Map<String, Object> optional);
	}

	/** Returns 0, bound; the failure comes from authorizeLicense. */
	public int bind(Context context) {
		return 0;
	}

	/** Answers at once, on the caller's thread, with a non-zero (failing) response and no content. */
	public void authorizeLicense(String packageName, IALMLClientCallback callback, String seed) {
		callback.onAuthorizeLicenseResult(1, null, null, null);
	}

	public void unbind() {
	}
}
