/*
 * Hashes strings encoded as UTF-8 with MD5 or SHA-256 and renders the digest as lower-case hex;
 * null input, or an algorithm the platform lacks, gives null.
 */
package com.oplus.multiapp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {
    public static final int MAX_HASH_BYTE = 10;
    /**
     * Produces two hex characters per byte: masking with 255 turns byte -1 into 255, giving ff,
     * and byte 10 gives a, padded to 0a, so a 16-byte MD5 digest becomes 32 characters.
     */
    private static String byteArrayToString(byte[] in) {
        if (in == null) {
            return "null";
        } else {
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < in.length; ++i) {
                String hex = Integer.toHexString(in[i] & 255);
                if (hex.length() == 1) {
                    sb.append('0');
                }

                sb.append(hex);
            }
            return sb.toString();
        }
    }
    private static String digest(String algorithm, String input) {
        if (input == null) {
            return null;
        } else {
            try {
                byte[] inBytes = input.getBytes(StandardCharsets.UTF_8);
                return byteArrayToString(MessageDigest.getInstance(algorithm).digest(inBytes));
            }
            catch (NoSuchAlgorithmException e) {
                // The failure is logged and turned into a null result, so callers must handle null
                // as well as for null input.
                LogUtils.w("StringUtil", "" + e.getMessage());
                return null;
            }
        }
    }

    public static String md5(String input) {
        return digest("MD5", input);
    }
    public static String sha256(String input) {
        return digest("SHA-256", input);
    }
}
