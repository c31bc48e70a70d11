// Stand-in for the Google Play licensing library's ServerManagedPolicy (shortened to com.google.android.a.a.t).
package com.google.android.a.a;

import android.content.Context;

public class t {
    /** The answer the licensing library gives for an unlicensed application. */
    public static final int NOT_LICENSED = 0x0231;

    final a_2 obfuscator;

    /**
     * Loads no saved licence state, unlike the library.
     */
    public t(Context context, a_2 obfuscator) {
        this.obfuscator = obfuscator;
    }
}
