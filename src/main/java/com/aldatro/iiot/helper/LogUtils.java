/*
 * Thin wrappers over android.util.Log: e() uses the fixed tag AllPOS, while i() and d() take the
 * caller's tag.
 */
package com.aldatro.iiot.helper;

import android.util.Log;

public class LogUtils {
    private static final String tag = "AllPOS";

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
