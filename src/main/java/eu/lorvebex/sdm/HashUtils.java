/*
 * Streams a file through an MD5 digest in 1 KB chunks and returns the 16-byte result as 32
 * uppercase hex characters.
 */
package eu.lorvebex.sdm;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Gets MD5 hash of a file
 */
public class HashUtils {
    public static String md5OfFile(String filename) throws Exception {
        String returnVal = "";
        InputStream is = new FileInputStream(filename);
        byte[] buffer = new byte[1024];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        int numRead = 0;
        try {
            do {
                numRead = is.read(buffer);
                // read returns -1 at end of file, which ends the loop, and a zero-length read adds
                // nothing.
                if (numRead > 0) {
                    md5.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
        } finally {
            is.close();
        }
        byte[] b = md5.digest();
        returnVal = toHex(b);
        return returnVal;
    }

    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            final String HEXES = "0123456789ABCDEF";
            final StringBuilder hex = new StringBuilder(2 * bytes.length);
            for (byte b : bytes) {
                // Masking strips the sign that Java bytes carry, so each nibble indexes 0 to 15:
                // 0xA5 gives 10 and 5, which become "A5".
                hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt(b & 0x0F));
            }
            return hex.toString();
        }
    }
}
