/* Stand-in for XG push's XGPushBaseReceiver (Tencent push, a cloud service): a BroadcastReceiver that turns the push broadcasts (only those a test sends itself) into the receiver callbacks. */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_TYPE = "type";
    /** Optional extras of this stand-in: the register token, the result code and the push channel. */
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_PUSH_CHANNEL = "push_channel";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        int channel = intent.getIntExtra(EXTRA_PUSH_CHANNEL, 0);
        switch (intent.getAction()) {
            case ACTION_PUSH_MESSAGE:
                onTextMessage(context, new XGPushTextMessage(title, content, custom, channel));
                break;
            case ACTION_FEEDBACK: {
                String type = intent.getStringExtra(EXTRA_TYPE);
                if ("register".equals(type)) {
                    String token = intent.getStringExtra(EXTRA_TOKEN);
                    if (token == null) token = XGPushManager.localToken(context);
                    onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0),
                            new XGPushRegisterResult(token, null));
                } else if ("show".equals(type)) {
                    onNotificationShowedResult(context, new XGPushShowedResult(title, content, custom, channel));
                } else if ("click".equals(type)) {
                    onNotificationClickedResult(context, new XGPushClickedResult(title, content, custom, channel));
                }
                break;
            }
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributeName);

    public abstract void onSetAccountResult(Context context, int errorCode, String accountName);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String accountName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);
}
