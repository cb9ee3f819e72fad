/* Stand-in for the project's customised TUIKit module (not published): result callback of TUIKit calls. */
package com.tencent.qcloud.tim.uikit.base;

public interface IUIKitCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
