/*
 * Volley request that decodes the response body as text and hands it to the loader's parseConf.
 * The resulting InterstitialConf is delivered with a cache entry built from the response headers.
 */
package com.brivirel.notepad.config;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

class InterstitialConfRequest extends JsonRequest<InterstitialConf> {

    final InterstitialConfLoader loader;

    InterstitialConfRequest(InterstitialConfLoader loader, int method, String url, String requestBody, Response.Listener<InterstitialConf> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);

        this.loader = loader;
    }

    @Override
    protected Response<InterstitialConf> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // parseCharset reads the charset from the Content-Type header; when none is named,
            // Volley's parser returns its ISO-8859-1 default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the header names one the runtime
            // does not support.
            parsed = new String(response.data);
        }
        // Because parse catches JSONException, malformed JSON still reaches the success listener,
        // as a default configuration.
        return Response.success(loader.parseConf(parsed), HttpHeaderParser.parseCacheHeaders(response));
    }
}
