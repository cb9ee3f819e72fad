/*
 * Implements h by hex-decoding the input with g, passing it with a SecretKey to j.a and reading
 * the bytes back as UTF-8. The constructor builds that key once through j.a from four hex-decoded
 * parts and 5000.
 */
package com.huawei.agconnect.config.a;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKey;

public class f implements h {
    private SecretKey a;

    public f(String keyPart1, String keyPart2, String keyPart3, String keyPart4) throws InvalidKeySpecException, NoSuchAlgorithmException {
        // If any part is null, no key is built.
        if (!(keyPart1 == null || keyPart2 == null || keyPart3 == null || keyPart4 == null)) {
            this.a = j.a(g.a(keyPart1), g.a(keyPart2), g.a(keyPart3), g.a(keyPart4), 5000);
        }
    }

    @Override // com.huawei.agconnect.config.a.h
    public String a(String encrypted, String defaultValue) {
        // Without a key the input is returned unchanged, not defaultValue.
        if (this.a == null) {
            return encrypted;
        }
        try {
            return new String(j.a(this.a, g.a(encrypted)), "UTF-8");
        } catch (UnsupportedEncodingException | GeneralSecurityException e) {
            return defaultValue;
        }
    }
}
