/*
 * Logs messages at info level under the tag ArbGlobal, and exceptions with their stack trace under
 * a tag the caller gives.
 */
package com.dalvevex.arbstandard;

import android.util.Log;

public class ArbGlobal {

    private static final String TAG = "ArbGlobal";

    public static void addMes(String mes) {
        Log.i(TAG, mes);
    }

    public static void addError(String name, Exception e) {
        Log.e(name, e.toString(), e);
    }
}
