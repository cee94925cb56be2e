// Stand-in for the Crashlytics crash-report service, which no registry here serves:
// the app's calls compile and run, and a logged exception goes to the device log instead.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
