package com.renvavel.fzsw.utils;

import java.util.Map;

/**
 * The answer of an Alipay payment: "resultStatus" 9000 means paid; "memo" says why not.
 */
public class PayResult {
    private final String resultStatus;
    private final String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult == null ? null : rawResult.get("resultStatus");
        memo = rawResult == null ? null : rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus=" + resultStatus + ", memo=" + memo;
    }
}
