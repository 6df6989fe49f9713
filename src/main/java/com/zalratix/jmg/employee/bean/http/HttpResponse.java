/*
 * Parses the same envelope as HttpListResponse but for replies whose data is a single object,
 * logging the raw text first.
 */
package com.zalratix.jmg.employee.bean.http;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * data holds the reply's "data" object, only when the code is 1 and "data" exists; otherwise it
 * stays null.
 */
public class HttpResponse {
    private JSONObject data;
    private HttpResult result;

    public HttpResponse(String response) throws JSONException {
        Log.d("response", response);
        JSONObject res = new JSONObject(response);
        result = new HttpResult(res.getJSONObject("result"));
        if (result.getCode() == 1 && res.has("data")) {
            // A data value that is not an object throws JSONException.
            data = res.getJSONObject("data");
        }
    }

    public JSONObject getData() {
        return data;
    }
}
