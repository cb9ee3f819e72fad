/* Stand-in for the Alipay SDK's OpenAuthTask (Alipay's sign-in is not rebuilt): every authorisation answers "cancelled", so nothing is bound. */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {
    public static final int OK = 9000;
    public static final int CANCELLED = 6001;

    public enum BizType {
        AccountAuth, Invoice, Deduct
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    /** Posts the "cancelled" answer to the main thread, as the real SDK calls back there. */
    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean showLoading) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(CANCELLED, "用户取消", new Bundle()));
    }
}
