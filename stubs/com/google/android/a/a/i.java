// Stand-in for the Google Play licensing library's LicenseChecker (shortened to com.google.android.a.a.i): no licence server is reachable, so it always refuses.
package com.google.android.a.a;

import android.content.Context;

public class i {
    final t policy;
    final String publicKey;

    /**
     * The key stays undecoded; the library throws on a bad one.
     */
    public i(Context context, t policy, String publicKey) {
        this.policy = policy;
        this.publicKey = publicKey;
    }

    /** checkAccess: the answer is always "not licensed". */
    public synchronized void a(m callback) {
        callback.dontAllow(t.NOT_LICENSED);
    }
}
