// Stand-in for the Flurry analytics agent: it only counts open sessions and sends nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private static int sessions;

    public static synchronized void onStartSession(Context context, String apiKey) {
        sessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
    }
}
