// Stand-in for the Getui push SDK (com.igexin.sdk): no push service is here; initialize only records it.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Log.i("PushManager", "push initialized for " + context.getPackageName());
    }
}
