/* Stand-in for XG push's XGPushManager (Tencent push, a cloud service): registration answers with a local token derived from the package name and the android id; no network. */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class XGPushManager {

    /** Posts onSuccess(token, 0) to the main looper. */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final String token = localToken(context);
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token, 0));
    }

    static String localToken(Context context) {
        String pkg = context != null ? context.getPackageName() : "";
        String androidId = null;
        try {
            if (context != null) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (RuntimeException ignored) {
            // no settings provider: the token is derived from the package name alone
        }
        String seed = pkg + ":" + (androidId == null ? "" : androidId);
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(seed.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
