/* Stand-in for XG push's XGPushConfig (Tencent push, a cloud service): keeps the debug flag. */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    private static volatile boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static boolean isEnableDebug(Context context) {
        return debug;
    }
}
