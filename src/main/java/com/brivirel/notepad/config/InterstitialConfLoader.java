/*
 * Fetches the interstitial configuration over HTTP through a caller-supplied Volley queue.
 * requestConfig builds an InterstitialConfRequest, and addRequest attaches the retry policy and
 * queues it. The request then calls parseConf on a Volley network thread to turn the body into an
 * InterstitialConf for the listener.
 */
package com.brivirel.notepad.config;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

public class InterstitialConfLoader {

    private ConfRetryPolicy retryPolicy;
    private RequestQueue requestQueue;

    public InterstitialConfLoader(RequestQueue requestQueue) {
        // One policy instance is created per loader and set on every request it queues.
        retryPolicy = new ConfRetryPolicy();
        this.requestQueue = requestQueue;
    }

    /**
     * Queues a fresh GET request on each call, with no body.
     */
    public void requestConfig(Object tag, Response.Listener<InterstitialConf> respListener, Response.ErrorListener errListener) {
        addRequest(new InterstitialConfRequest(this, Request.Method.GET, "http://config.example/notepadfree_android/notepadAndroidInterConf.json", null,
                respListener, errListener));
    }

    /**
     * Package-private so InterstitialConfRequest can call it. Delegates to InterstitialConf.parse,
     * so a malformed body yields the default configuration rather than a Volley error.
     */
    InterstitialConf parseConf(String jsonString) {
        return InterstitialConf.parse(jsonString);
    }

    private void addRequest(Request<?> request) {
        // Set retry policy
        request.setRetryPolicy(retryPolicy);

        // Add the request to the queue
        requestQueue.add(request);
    }
}
