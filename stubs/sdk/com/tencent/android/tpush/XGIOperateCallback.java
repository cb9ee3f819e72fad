/* Stand-in for XG push's XGIOperateCallback (Tencent push, a cloud service): the result callback of push operations. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
