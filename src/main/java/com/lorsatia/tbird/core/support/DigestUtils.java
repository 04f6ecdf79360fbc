/*
 * Produces a hex-encoded SHA-256 signature string for a payload. sign draws a random non-negative
 * nonce and passes the secret through sha256Hex twice. buildSignature then hashes salt, payload,
 * hashed secret and nonce joined together, and fills a template unwrapped from key by xorDecode.
 * hexDigest and sha256Hex turn digests into strings and return null when the algorithm or charset
 * is unavailable.
 */
package com.lorsatia.tbird.core.support;

import com.dalnolin.pseudo.text.StringOps;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

public abstract class DigestUtils {
    /**
     * Set once in the static initializer and decoded again on every buildSignature call rather
     * than cached.
     */
    private static final byte[] key;

    /**
     * Repeats nextInt until the value is non-negative, so the nonce lies in 0..Integer.MAX_VALUE
     * and about half the draws are rejected. buildSignature receives a hash of a hash of the
     * secret, never hashedSecret itself.
     */
    public static String sign(String payload, String salt, String hashedSecret) {
        Random random = new SecureRandom();
        int nonce = -1;
        while (nonce < 0) {
            nonce = random.nextInt();
        }
        return buildSignature(payload, salt, sha256Hex(sha256Hex(StringOps.concat(hashedSecret, ""))), nonce);
    }

    /**
     * Digests the UTF-8 bytes, formats each byte with the same pattern and joins them into one
     * string; algorithm or charset failures yield null.
     */
    public static String hexDigest(String input) {
        String str = null;
        try {
            String v = "";
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(v).digest(input.getBytes(Charset.forName("UTF-8")))) {
                sb.append(String.format(v, new Object[]{Byte.valueOf(b)}));
            }
            str = sb.toString();
        } catch (NoSuchAlgorithmException | IllegalCharsetNameException | UnsupportedCharsetException e) {
            e.getMessage();
        }
        return str;
    }

    /**
     * Concatenates the parts with no separators, e.g. salt "s", payload "p", secret "h" and nonce
     * 42 give "sph42". Returns null if SHA-256 or UTF-8 is unavailable.
     */
    private static String buildSignature(String payload, String salt, String hashedSecret, int nonce) {
        String target = salt + payload + hashedSecret + nonce;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        try {
            digest.update(target.getBytes(Charset.forName("UTF-8")));
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            e.getMessage();
            return null;
        }
        byte[] digestBytes = digest.digest();
        StringBuilder hexString = new StringBuilder();
        for (byte b : digestBytes) {
            // Adding 256 forces three hex digits for every byte, and the last two are kept: byte
            // 0x05 becomes "105" then "05", and 0xFF becomes "1ff" then "ff".
            String hex = Integer.toHexString((b & 255) + 256);
            hex = hex.substring(hex.length() - 2);
            hexString.append(hex);
        }
        String v = hexString.toString();
        // The output format is stored XOR-encoded in key
        return String.format(xorDecode(key), new Object[]{salt, payload, v, Integer.valueOf(nonce)});
    }

    /**
     * XORs byte i with character i % 64 of k, so the key repeats every 64 positions; an empty
     * array yields an empty string.
     */
    public static String xorDecode(byte[] bytes) {
        StringBuilder decodedString = new StringBuilder();
        String k = "";
        for (int i = 0; i < bytes.length; i++) {
            decodedString.append((char) (bytes[i] ^ k.charAt(i % 64)));
        }
        return decodedString.toString();
    }

    /**
     * Same steps as hexDigest with the algorithm fixed to SHA-256; sign chains it twice.
     */
    private static String sha256Hex(String input) {
        String str = null;
        try {
            String v = "";
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(input.getBytes(Charset.forName("UTF-8")))) {
                sb.append(String.format(v, new Object[]{Byte.valueOf(b)}));
            }
            str = sb.toString();
        } catch (NoSuchAlgorithmException | IllegalCharsetNameException | UnsupportedCharsetException e) {
            e.getMessage();
        }
        return str;
    }

    static {
        byte[] bArr = new byte[0];

        key = bArr;
    }
}
