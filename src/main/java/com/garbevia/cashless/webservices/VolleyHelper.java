/*
 * Holds one process-wide Volley request queue and two retry policies in static fields. init must
 * run first, because the add and cancel methods use the queue and policies it creates and
 * getContext returns the context it stores. addRequest attaches the retrying policy and
 * addSingleTryRequest the no-retry policy. VolleyManager reads string resources through
 * getContext.
 */
package com.garbevia.cashless.webservices;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class VolleyHelper {

    /**
     * These values are read only inside init, so changing them affects only policies built by a
     * later init.
     */
    public static int TIMEOUT_MS = 120000;
    public static int MAX_RETRIES = 3;

    private static RequestQueue mRequestQueue;
    private static RetryPolicy mPolicy;
    private static RetryPolicy mSingleTryPolicy;
    private static Context mContext;

    private VolleyHelper() {

    }

    public static void init(Context context) {
        mContext = context;

        mRequestQueue = Volley.newRequestQueue(context, new HurlStack() {
            @Override
            protected OutputStream createOutputStream(Request<?> request, HttpURLConnection httpc, int length) throws IOException {
                // A chunk length of 0 selects the default chunk size. Request bodies are then
                // streamed in chunks instead of being buffered to compute a Content-Length. Set
                // here, only for requests with a body: a GET in streaming mode fails on the JVM.
                httpc.setChunkedStreamingMode(0);
                return super.createOutputStream(request, httpc, length);
            }
        });

        // Volley's DefaultRetryPolicy adds the current timeout times the multiplier on each retry,
        // so with 1 the timeout doubles: 120000, 240000, 480000, 960000 ms over three retries.
        mPolicy = new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, 1);
        // Zero retries means a single attempt with the 120000 ms timeout.
        mSingleTryPolicy = new DefaultRetryPolicy(TIMEOUT_MS, 0, 1);
    }

    public static void addRequest(Request<?> request) {
        request.setRetryPolicy(mPolicy);
        mRequestQueue.add(request);
    }

    public static void addSingleTryRequest(Request<?> request) {
        request.setRetryPolicy(mSingleTryPolicy);
        mRequestQueue.add(request);
    }

    public static void cancelAll() {
        // A filter that accepts every request cancels everything queued, whatever its tag.
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public static Context getContext() {
        return mContext;
    }
}
