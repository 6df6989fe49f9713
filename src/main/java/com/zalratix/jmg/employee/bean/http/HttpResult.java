/*
 * Keeps only the code from a reply's result object.
 */
package com.zalratix.jmg.employee.bean.http;

import org.json.JSONObject;

/**
 * The "result" object of a reply; code 1 means the request succeeded.
 */
public class HttpResult {
    private int code;

    public HttpResult(JSONObject result) {
        // A missing code reads as 0, which never counts as success.
        code = result.optInt("code");
    }

    public int getCode() {
        return code;
    }
}
