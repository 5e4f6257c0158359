/*
 * Hashes a string with MD5 and returns lowercase hex text. The keyed form prefixes the key to the
 * value before hashing, and the unkeyed form passes an empty key.
 */
package net.melvelin.baselibrary.utils;

import java.security.MessageDigest;

public class MD5Util {


    private MD5Util() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    public static String ToMD5(String key, String value) {
        String from = key + value;
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        try {
            MessageDigest e = MessageDigest.getInstance("MD5");

            e.update(from.getBytes("UTF8"));
            byte[] bs = e.digest();
            int j = bs.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = bs[i];
                // Two hex characters per byte, high nibble first; masking after the shift drops
                // sign bits, e.g. byte 0xAB gives 'A' then 'B'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }

            return new String(str).toLowerCase();
        } catch (Exception ex) {

            // Any exception yields null rather than propagating, so callers must expect null.
            return null;
        }
    }

    public static String ToMD5NOKey(String value) {
        return ToMD5("", value);
    }
}
