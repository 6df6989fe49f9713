/*
 * The public methods differ only in the path they pass to post, which wraps the params in a Volley
 * POST StringRequest and queues it. The one instance is created lazily by getInstance and then
 * shared, so every screen uses the same queue and base address. Volley delivers the reply body as
 * a string on the main thread, and callers parse it with HttpResponse or HttpListResponse.
 */
package com.zalratix.jmg.employee.web;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalratix.jmg.employee.R;

import org.json.JSONException;

import java.util.Map;

/**
 * Sends the API requests on one Volley queue. Each method posts its params to its own path under
 * the server's address (the string api_base_url); the listener gets the reply's JSON text.
 */
public class WebManager {
    /**
     * Created on the first getInstance call; the context passed to later calls is ignored.
     */
    private static WebManager instance;
    private final RequestQueue requestQueue;
    private final String baseUrl;

    private WebManager(Context context) {
        // The application context lets the queue, which lives as long as the process, hold no
        // activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // Read once; post appends each path directly with no separator between, so the string must
        // end with the slash.
        baseUrl = context.getString(R.string.api_base_url);
    }

    /**
     * synchronized so two threads racing on the first call cannot build two queues.
     */
    public static synchronized WebManager getInstance(Context context) {
        if (instance == null) {
            instance = new WebManager(context);
        }
        return instance;
    }

    /** A category's videos: p, size, cateid (0 for every category). */
    public void getotherData(Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        post("otherData", params, listener, errorListener);
    }

    /** One video's detail: postid. */
    public void getPathId(Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        post("pathId", params, listener, errorListener);
    }

    /** The categories: p, size. */
    public void getAllData(Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        post("allData", params, listener, errorListener);
    }

    /** The series: p, size. */
    public void getXiLieData(Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        post("xilieData", params, listener, errorListener);
    }

    /** One series with its episodes: seriesid. */
    public void getSerierData(Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        post("serierData", params, listener, errorListener);
    }

    /** One episode's file: series_postid. */
    public void getDetailsData(Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        post("detailsData", params, listener, errorListener);
    }

    /** The videos whose title holds keyword. */
    public void getSearchData(Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) throws JSONException {
        post("search", params, listener, errorListener);
    }

    private void post(String path, final Map<String, String> params, Response.Listener listener, Response.ErrorListener errorListener) {
        // The listener is raw-typed, but StringRequest hands it the body as a String.
        requestQueue.add(new StringRequest(Request.Method.POST, baseUrl + path, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }
}
