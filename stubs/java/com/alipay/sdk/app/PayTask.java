// Stand-in for the Alipay SDK's PayTask (not served here): there is no payment service, so every
// payment ends unpaid, as if the user had cancelled: resultStatus "6001", memo "支付未完成",
// result "". It never answers 9000, 8000 or 6004.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成");
        result.put("result", "");
        return result;
    }
}
