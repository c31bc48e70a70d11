package com.brivirel.notepad.config;

import com.a.b.p;
import com.a.b.s;
import com.a.b.v;
import com.a.b.w;

public class InterstitialConfLoader {

    private ConfRetryPolicy retryPolicy;
    private s requestQueue;

    public InterstitialConfLoader(s requestQueue) {
        // One retry policy instance is shared by every request this loader queues.
        retryPolicy = new ConfRetryPolicy();
        this.requestQueue = requestQueue;
    }

    /**
     * Queues a fresh request on each call, with method 0 and no body.
     */
    public void requestConfig(Object tag, w<InterstitialConf> respListener, v errListener) {
        addRequest(new InterstitialConfRequest(this, 0, "http://config.example/notepadfree_android/notepadAndroidInterConf.json", null,
                respListener, errListener));
    }

    InterstitialConf parseConf(String jsonString) {
        return InterstitialConf.parse(jsonString);
    }

    private void addRequest(p request) {
        // Set retry policy
        request.a(retryPolicy);

        // Add the request to the queue
        requestQueue.a(request);
    }
}
