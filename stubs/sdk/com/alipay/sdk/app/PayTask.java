/* Stand-in for the Alipay SDK's PayTask (the real one waits for the Alipay app or its web page, which can't run here): every payment answers "cancelled", unpaid. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers as Alipay does when the user leaves the payment: resultStatus 6001. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // Returns at once, unlike the real call, which blocks until Alipay answers.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
