/*
 * Hashes a text's UTF-8 bytes with MD5 or SHA-1 and writes the digest as lowercase hex, two digits
 * per byte: 32 characters for MD5 and 40 for SHA-1.
 */
package ad.support;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Hex digests of device ids; null for a null id. */
public class HashUtil {

    public static String md5(String text) {
        return digest("MD5", text);
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    public static String digest(String algorithm, String text) {
        if (text == null) return null;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }
}
