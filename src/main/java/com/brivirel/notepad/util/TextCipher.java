/*
 * Wraps a javax.crypto Cipher to turn strings into encrypted bytes and back, going through UTF-8
 * bytes in both directions. A new Cipher is built and initialised for every call, so an instance
 * holds only the key and IV and can be shared.
 */
package com.brivirel.notepad.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC cipher for stored texts, with the key and IV given by the caller.
 */
public class TextCipher {

    /**
     * With PKCS5 padding the output is always a whole number of 16-byte blocks. A 5-byte text
     * becomes 16 bytes, and a 16-byte text becomes 32 bytes.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final SecretKeySpec key;

    private final IvParameterSpec iv;

    public TextCipher(byte[] key, byte[] iv) {
        // The key must be 16, 24 or 32 bytes and the IV 16 bytes; otherwise Cipher.init throws.
        this.key = new SecretKeySpec(key, "AES");
        this.iv = new IvParameterSpec(iv);
    }

    public byte[] encrypt(String text) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, text.getBytes(UTF8));
    }

    public String decrypt(byte[] data) throws GeneralSecurityException {
        // A wrong key or damaged data usually fails the padding check, which throws a
        // GeneralSecurityException rather than returning text.
        return new String(run(Cipher.DECRYPT_MODE, data), UTF8);
    }

    private byte[] run(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key, iv);
        return cipher.doFinal(data);
    }
}
