/*
 * Builds GsonRequest objects for the server, enqueues them through VolleyHelper and returns them.
 * Each one uses a base URL read from string resources and sends an Authorization header read from
 * another resource. The three entry points differ in body and headers: one merges a map of
 * parameters into the headers, one sends an arbitrary parameters object, and one uses the no-retry
 * policy. VolleyHelper.init must have run before any call, since the resources come from
 * VolleyHelper.getContext.
 */
package com.garbevia.cashless.webservices;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.garbevia.cashless.R;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class VolleyManager {

    private static final String TAG = VolleyManager.class.getName();

    private static final String HEADER_AUTHENTICATION_KEY = "Authorization";

    /**
     * The same parameters map goes to the GsonRequest constructor and is also merged into the
     * headers. It must not be null, because HashMap.putAll throws on a null argument when headers
     * are built.
     */
    public static <T> GsonRequest<T> executeAuthenticationRequest(int method, String relativeUrl,
                                                                  final Class<T> clazz,
                                                                  final Map<String, String> parameters,
                                                                  Response.Listener<T> responseListener,
                                                                  Response.ErrorListener errorListener) {

        // The two parts are joined with no separator, so either the base URL or relativeUrl must
        // supply the slash.
        String serverUrl = VolleyHelper.getContext().getString(R.string.server_url);

        GsonRequest<T> request = new GsonRequest<T>(method, serverUrl + relativeUrl, clazz, parameters, responseListener, errorListener, new Gson()) {
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> fcsHeaders = getFCSHeaders();
                // putAll runs after the Authorization header is set, so a parameter named
                // "Authorization" replaces the header value.
                fcsHeaders.putAll(parameters);

                return fcsHeaders;
            }
        };

        VolleyHelper.addRequest(request);

        return request;
    }

    public static <T> GsonRequest<T> executeNewGsonRequest(int method, String relativeUrl,
                                                           final Class<T> clazz,
                                                           Response.Listener<T> responseListener,
                                                           Response.ErrorListener errorListener) {

        // Delegates with an empty string as the parameters object.
        return executeNewGsonRequest(method, relativeUrl, clazz, "", responseListener, errorListener);
    }

    public static <T> GsonRequest<T> executeNewGsonRequest(int method, String relativeUrl,
                                                           final Class<T> clazz,
                                                           final Object parameters,
                                                           Response.Listener<T> responseListener,
                                                           Response.ErrorListener errorListener) {

        String serverUrl = VolleyHelper.getContext().getString(R.string.server_url);
        // Unlike the authentication request, these headers carry only the Authorization entry;
        // parameters reach only the GsonRequest constructor.
        GsonRequest<T> request = new GsonRequest<T>(method, serverUrl + relativeUrl, clazz, parameters, responseListener, errorListener, new Gson()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return getFCSHeaders();
            }
        };

        VolleyHelper.addRequest(request);

        return request;
    }

    /**
     * A new map is built on each call, so callers that add entries, like the putAll above, change
     * no shared state.
     */
    private static Map<String, String> getFCSHeaders() {

        Map<String, String> fcsHeaders = new HashMap<>();
        String authentication = VolleyHelper.getContext().getString(R.string.api_authentication);
        fcsHeaders.put(HEADER_AUTHENTICATION_KEY, authentication);

        return fcsHeaders;
    }

    /**
     * Same as executeNewGsonRequest except for the retry policy: a timeout or error ends the
     * request after one attempt.
     */
    public static <T> GsonRequest<T> executeSingleTryGsonRequest(int method, String relativeUrl,
                                                                 final Class<T> clazz,
                                                                 final Object parameters,
                                                                 Response.Listener<T> responseListener,
                                                                 Response.ErrorListener errorListener) {

        String serverUrl = VolleyHelper.getContext().getString(R.string.server_url);
        GsonRequest<T> request = new GsonRequest<T>(method, serverUrl + relativeUrl, clazz, parameters, responseListener, errorListener, new Gson()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return getFCSHeaders();
            }
        };

        VolleyHelper.addSingleTryRequest(request);

        return request;
    }
}
