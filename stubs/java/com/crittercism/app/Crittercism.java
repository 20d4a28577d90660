// Stand-in for the Crittercism crash reporter (not served here): handled exceptions go to logcat.
package com.crittercism.app;

import android.util.Log;

public class Crittercism {
    public static void logHandledException(Throwable throwable) {
        Log.e("Crittercism", "Handled exception", throwable);
    }
}
