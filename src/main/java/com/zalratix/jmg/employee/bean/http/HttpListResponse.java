/*
 * Parses a reply's JSON text into its result code and, on success, its data array. The whole text
 * is logged first under the tag response.
 */
package com.zalratix.jmg.employee.bean.http;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * data holds the reply's "data" array, only when the code is 1 and "data" exists; otherwise it
 * stays null.
 */
public class HttpListResponse {
    private JSONArray data;
    private HttpResult result;

    public HttpListResponse(String response) throws JSONException {
        Log.d("response", response);
        JSONObject res = new JSONObject(response);
        // A reply without a result object throws JSONException here, before data is looked at.
        result = new HttpResult(res.getJSONObject("result"));
        if (result.getCode() == 1 && res.has("data")) {
            data = res.getJSONArray("data");
        }
    }

    public JSONArray getData() {
        return data;
    }
}
