/*
 * Computes a one-time code from a hex key and a hex time step. It pads the step to 8 bytes, takes
 * its HMAC with the named algorithm, reads 31 bits at an offset chosen by the hash itself, and
 * keeps the lowest decimal digits. hexToBytes turns both hex strings into bytes.
 */
package com.ralnoria.tone;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time password (RFC 6238): the HMAC of the time counter, cut down by dynamic
 * truncation to the asked number of decimal digits.
 */
class TotpGenerator {

    /**
     * @param key    shared secret in hex
     * @param time   time counter in hex, left-padded with zeros to 16 digits (8 bytes)
     * @param digits number of digits of the code
     * @param crypto HMAC algorithm: HmacSHA1, HmacSHA256 or HmacSHA512
     * @return the code, left-padded with zeros to the number of digits
     */
    static String generateTotp(String key, String time, String digits, String crypto) {
        int codeDigits = Integer.parseInt(digits);
        // For example, "1" becomes "0000000000000001", the 8-byte big-endian counter.
        while (time.length() < 16)
            time = "0" + time;
        byte[] hash;
        try {
            Mac mac = Mac.getInstance(crypto);
            mac.init(new SecretKeySpec(hexToBytes(key), "RAW"));
            hash = mac.doFinal(hexToBytes(time));
        } catch (GeneralSecurityException e) {
            // An unknown algorithm name or an unusable key surfaces as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        // The low four bits of the last byte pick where the 31-bit number is read.
        int offset = hash[hash.length - 1] & 0xf;
        // Masking the top byte with 0x7f keeps the number non-negative. The offset is at most 15,
        // so offset + 3 stays inside even a 20-byte HmacSHA1 hash.
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        // For example, with 6 digits, 123456789 % 1000000 leaves 456789.
        String code = Integer.toString(binary % BigInteger.TEN.pow(codeDigits).intValue());
        // For example, a remainder of 42 with 6 digits becomes "000042".
        while (code.length() < codeDigits)
            code = "0" + code;
        return code;
    }

    /** Hex to bytes, keeping leading zero bytes */
    private static byte[] hexToBytes(String hex) {
        // The "10" prefix keeps leading zero bytes: "00ff" parses as 0x1000ff, which gives bytes
        // 10 00 ff, and dropping the first byte leaves 00 ff.
        byte[] bytes = new BigInteger("10" + hex, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }
}
