/*
 * Converts between byte arrays and hexadecimal strings. Encoding writes two upper-case digits per
 * byte, high nibble first; decoding reads digit pairs of either case back into bytes.
 */
package com.huawei.agconnect.config.a;

public class g {
    private static final char[] a = "0123456789ABCDEF".toCharArray();

    public static String a(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            char[] digits = a;
            // Masking after the sign-extending shift keeps negative bytes in 0..15, e.g. byte -1
            // gives digits F and F.
            builder.append(digits[(b >> 4) & 15]);
            builder.append(digits[b & 15]);
        }
        return builder.toString();
    }

    public static byte[] a(String hex) {
        return a(hex.toCharArray());
    }

    private static byte[] a(char[] chars) {
        // Odd lengths are rejected up front, so reading chars[index + 1] never runs past the end;
        // an empty string yields an empty array.
        if ((chars.length & 1) == 0) {
            byte[] bytes = new byte[(chars.length >> 1)];
            int index = 0;
            int byteIndex = 0;
            while (index < chars.length) {
                int digit = Character.digit(chars[index], 16);
                if (digit == -1) {
                    throw new IllegalArgumentException("Illegal hexadecimal character at index " + index);
                }
                int nextIndex = index + 1;
                int digit2 = Character.digit(chars[nextIndex], 16);
                if (digit2 == -1) {
                    throw new IllegalArgumentException("Illegal hexadecimal character at index " + nextIndex);
                } else {
                    // The first digit is the high nibble: "A3" gives 3 | (10 << 4) = 163, stored
                    // as byte -93.
                    bytes[byteIndex] = (byte) ((digit2 | (digit << 4)) & 255);
                    index = nextIndex + 1;
                    byteIndex++;
                }
            }
            return bytes;
        }
        throw new IllegalArgumentException("Odd number of characters.");
    }
}
