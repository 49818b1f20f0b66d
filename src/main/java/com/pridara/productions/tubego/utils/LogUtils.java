/*
 * Sends debug-level log messages under the caller's tag through Android's Log.
 */
package com.pridara.productions.tubego.utils;

import android.util.Log;

public class LogUtils {

    public static void LOGD(final String tag, String message) {
        Log.d(tag, message);
    }
}
