/*
 * Parses a response string and keeps only its "result" object, wrapped in HttpResult; it throws
 * JSONException if the text is invalid or has no "result" object.
 */
package com.zalratix.jmg.employee.bean.http;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSimpleResponse {
	private HttpResult result;
	public HttpSimpleResponse(String response) throws JSONException {
		Log.d("response", response);
		JSONObject res=new JSONObject(response);
		result=new HttpResult(res.getJSONObject("result"));
	}
	public HttpResult getResult() {
		return result;
	}
	public void setResult(HttpResult result) {
		this.result = result;
	}
	
}
