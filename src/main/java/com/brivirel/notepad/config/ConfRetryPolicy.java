/*
 * Configures Volley retries with a 15000 ms initial timeout and zero retries, so each request it
 * is set on is tried once; the second constructor passes its values straight to
 * DefaultRetryPolicy.
 */
package com.brivirel.notepad.config;

import com.android.volley.DefaultRetryPolicy;

public class ConfRetryPolicy extends DefaultRetryPolicy {

    /** Sets connection timeout policy. */
    private static int defaultTimeoutMs = 15000;

    /** Sets retry count policy. */
    private static int defaultRetryCount = 0;

    /**
     * With maxNumRetries 0, the first timeout ends the request, so the backoff multiplier never
     * grows the timeout.
     */
    public ConfRetryPolicy() {
        this(defaultTimeoutMs, defaultRetryCount,
                DEFAULT_BACKOFF_MULT);
    }

    public ConfRetryPolicy(int initialTimeoutMs, int maxNumRetries,
            float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
