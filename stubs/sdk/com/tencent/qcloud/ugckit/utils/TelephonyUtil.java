/* Stand-in for UGCKit's TelephonyUtil (listens to phone call state, a device service): a plain holder of the listener and the registered flag. */
package com.tencent.qcloud.ugckit.utils;

public class TelephonyUtil {
    private static final TelephonyUtil INSTANCE = new TelephonyUtil();

    private OnTelephoneListener listener;
    private boolean listening;

    public static TelephonyUtil getInstance() {
        return INSTANCE;
    }

    public void setOnTelephoneListener(OnTelephoneListener listener) {
        this.listener = listener;
    }

    public void initPhoneListener() {
        listening = true;
    }

    public void uninitPhoneListener() {
        listening = false;
    }

    public boolean isListening() {
        return listening;
    }

    public interface OnTelephoneListener {
        void onRinging();

        void onOffhook();

        void onIdle();
    }
}
