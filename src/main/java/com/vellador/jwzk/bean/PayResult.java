package com.vellador.jwzk.bean;

import java.util.Map;

/**
 * The map PayTask.payV2 returns; the callers read its resultStatus.
 */
public class PayResult {
    private String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
