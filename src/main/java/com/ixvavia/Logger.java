/*
 * Sends debug text to the Android log; a null message is logged as "null".
 */
package com.ixvavia;

import android.util.Log;

public class Logger {
    public static void debug(String message) {
        Log.d("HuffmanDecompress", String.valueOf(message));
    }
}
