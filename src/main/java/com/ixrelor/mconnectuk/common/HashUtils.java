package com.ixrelor.mconnectuk.common;

import java.security.MessageDigest;

public class HashUtils {

    /**
     * If SHA-256 is unavailable, the input bytes are returned unhashed.
     */
    private static byte[] sha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(data);
        } catch (Exception p_Ex) {
            return data;
        }
    }
    /**
     * Hashes the text with the seed, then hashes that result with the label.
     *
     * @param p_Text the text to hash
     * @param p_Seed the first value appended before hashing
     * @param p_Label the second value appended before hashing
     * @return the hashed data as hex
     */
    public static final String hashWithSalts(final String p_Text, final String p_Seed, final String p_Label) {
        // Computes SHA256(hex(SHA256(text)) + seed) first, then applies SHA-256 to that hex result
        // followed by the label.
        final String l_Hash = hashPrehashed(p_Text, p_Seed);
        return hashConcatenated(l_Hash, p_Label);
    }

    /**
     * SHA-256 of the text followed by the seed, as hex.
     *
     * @param p_Text
     * @param p_Seed
     * @return
     */
    public static final String hashConcatenated(final String p_Text, final String p_Seed) {
        final String l_Text = p_Text + p_Seed;
        // getBytes() uses the platform default charset, so non-ASCII input can hash differently
        // across charsets.
        return toHex(sha256(l_Text.getBytes()));
    }

    public static final String hashPrehashed(final String p_Text, final String p_Seed) {
        // Hash the text first, then hash its hex form followed by the seed
        final String l_SeedHash = toHex(sha256(p_Text.getBytes()));
        final String l_MfgXorData = l_SeedHash + p_Seed;
        return toHex(sha256(l_MfgXorData.getBytes()));
    }

    private static String toHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking turns the signed byte into 0-255. For example, -1 becomes 255, written as
            // "ff".
            final int l_Val = data[i] & 0xFF;
            String x = Integer.toHexString(l_Val);
            // Pads to two digits so every byte is exactly two characters. For example, 10 becomes
            // "0a".
            if (x.length() == 1) x = "0" + x;
            sb.append(x);
        }
        return sb.toString();
    }
}
