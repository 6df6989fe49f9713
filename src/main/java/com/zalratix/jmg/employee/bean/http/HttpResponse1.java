/*
 * Parses a JSON response string, wrapping its "result" object in HttpResult, and keeps the whole
 * parsed object as data only when the result code is 1 and a "data" key exists. The two-argument
 * constructor also stores the "data" value as a string.
 */
package com.zalratix.jmg.employee.bean.http;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse1 {
    private JSONObject data;
    private String data1;
    private HttpResult result;



    public HttpResponse1(String response) throws JSONException {
        Log.d("response", response);
        JSONObject res = new JSONObject(response);
        result = new HttpResult(res.getJSONObject("result"));

        if (result != null && result.getCode() == 1 && res.has("data")) {
            // data holds the whole response object, so getData() returns both "result" and "data",
            // not only the inner value.
            data = res;
        }
    }
    public HttpResponse1(String response,int i) throws JSONException {
        Log.d("response", response);
        JSONObject res = new JSONObject(response);
        result = new HttpResult(res.getJSONObject("result"));
        // get("data") throws JSONException when the key is missing, so this constructor needs
        // "data" even when the code is not 1.
        data1 = res.get("data").toString();
        if (result != null && result.getCode() == 1 && res.has("data")) {
            data = res;
        }
    }

    public String getData1() {
        return data1;
    }

    public void setData1(String data1) {
        this.data1 = data1;
    }

    public HttpResult getResult() {
        return result;
    }

    public void setResult(HttpResult result) {
        this.result = result;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
