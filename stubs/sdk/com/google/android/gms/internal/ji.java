/* Stand-in for the Google Mobile Ads SDK, which is not served whole here: only what the app calls. */
package com.google.android.gms.internal;

import android.util.Log;

public class ji {
    public static void b(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
