/*
 * Declares the single operation f implements: map a string to a result, with a second string as
 * the fallback.
 */
package com.huawei.agconnect.config.a;

public interface h {
    String a(String encrypted, String defaultValue);
}
