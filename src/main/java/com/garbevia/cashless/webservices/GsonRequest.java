/*
 * Sends a Volley request whose body is the parameters serialized by Gson, and parses the answer
 * back with the same Gson. Volley asks for the body when it sends, calls parseNetworkResponse off
 * the main thread, then hands a success to deliverResponse. A decoding or JSON failure becomes a
 * ParseError that goes to the error listener instead.
 */
package com.garbevia.cashless.webservices;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * A Volley request whose body is the parameters as JSON (sent only by methods that carry a body)
 * and whose answer is read into {@code clazz} with the given Gson.
 */
public class GsonRequest<T> extends Request<T> {
    private final Class<T> clazz;
    private final Object parameters;
    private final Response.Listener<T> listener;
    private final Gson gson;

    public GsonRequest(int method, String url, Class<T> clazz, Object parameters,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, Gson gson) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.parameters = parameters;
        this.listener = listener;
        this.gson = gson;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // Null parameters serialize to the JSON text null.
        return gson.toJson(parameters).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Uses the charset from Content-Type and falls back to UTF-8 when none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Cache entries follow the server's headers; an empty body makes fromJson return null
            // rather than throw.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
