// Stand-in for 360's LogCollector (com.qihoo.linker.logcollector): no statistics service is here;
// init only records it.
package com.qihoo.linker.logcollector;

import android.content.Context;
import android.util.Log;

public class LogCollector {
    private static boolean debug;

    public static void setDebugMode(boolean isDebug) {
        debug = isDebug;
    }

    public static void init(Context context, String uploadUrl, String params) {
        Log.i("LogCollector", "init " + context.getPackageName() + (debug ? " (debug)" : ""));
    }
}
