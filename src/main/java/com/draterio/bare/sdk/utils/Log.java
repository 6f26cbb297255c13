/*
 * Wraps android.util.Log so that each level writes only while the static enableLogging flag is
 * true. The flag defaults to false, so nothing is logged until some code sets it, and one setting
 * applies to every caller.
 */
package com.draterio.bare.sdk.utils;

public class Log {

    public static boolean enableLogging;

    public static void i(String tag, String text) {
        if(enableLogging) {
            android.util.Log.i(tag, text);
        }
    }

    public static void e(String tag, String text) {
        if(enableLogging) {
            android.util.Log.e(tag, text);
        }
    }

    public static void d(String tag, String text) {
        if(enableLogging) {
            android.util.Log.d(tag, text);
        }
    }

    public static void v(String tag, String text) {
        if(enableLogging) {
            android.util.Log.v(tag, text);
        }
    }

    public static void w(String tag, String text) {
        if(enableLogging) {
            android.util.Log.w(tag, text);
        }
    }

}
