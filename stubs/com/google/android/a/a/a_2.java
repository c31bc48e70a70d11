// Stand-in for the Google Play licensing library's AESObfuscator (shortened to com.google.android.a.a.a_2): keeps its inputs only.
package com.google.android.a.a;

public class a_2 {
    final byte[] salt;
    final String packageName;
    final String deviceId;

    /**
     * Derives no key from them, unlike the library.
     */
    public a_2(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
