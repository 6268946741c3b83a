/*
 * Turns text into its MD5 digest, written as a fixed-width string of lower-case hex digits.
 */
package com.ericsson.model.all;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Returns the MD5 digest of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String getMD5(String text) {
        try {
            // UTF-8 is fixed here, so the digest does not vary with the platform's default
            // charset; a null text throws NullPointerException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Sign 1 reads the 16 bytes as a positive number and %032x pads with zeros, so a
            // digest starting with byte 0x00 still yields 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
