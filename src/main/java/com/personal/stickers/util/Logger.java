/*
 * Static wrappers over Android debug and error logging that print a null message as the text
 * "null".
 */
package com.personal.stickers.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
