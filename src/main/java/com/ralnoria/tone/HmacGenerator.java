package com.ralnoria.tone;

/**
 * Generates an HMAC code given certain data
 */
class HmacGenerator {
    /** Milliseconds per minute */
    private static final long MILLIS_PER_MINUTE = 60000L;
    /** Initial start time */
    private static final long EPOCH = 0L;
    /** Default key to use if none was explicitly set */
    private static final String DEFAULT_KEY = "123456789012345678901234567890123456789012345678901234567890";

    /** Key to use during generation */
    private String key;

    /** Current moving time counter */
    private String timeCounter = "0";

    /**
     * Converts input to a hex string
     * @return hex representation of input string
     */
    private String toHex(String input) {
        // Encodes each char as at least two lowercase hex digits. Chars above 0xFF produce more
        // digits.
        String out = "";
        for (int i = 0; i < input.length(); ++i) {
            out += String.format("%02x", (int) input.charAt(i));
        }
        return out;
    }

    /**
     * Computes an HMAC code given a key and algorithm information
     * @return computed HMAC code
     */
    public String computeHmac(String key, String algorithm, long moment) {
        String result;
        // The counter is whole minutes since EPOCH, in uppercase hex; for example, a moment of
        // 600000 ms gives "A".
        this.timeCounter = Long.toHexString((moment - EPOCH) / MILLIS_PER_MINUTE).toUpperCase();

        // A null or empty key falls back to DEFAULT_KEY.
        if (key == null || key.isEmpty())
            this.key = DEFAULT_KEY;
        else
            this.key = key;

        // Every branch asks for a 4-digit code. SHA1 is the default for a null or empty name.
        if ("SHA256".equals(algorithm)) {
            result = TotpGenerator.generateTotp(this.key, this.timeCounter, "4", "HmacSHA256");
        } else if ("SHA512".equals(algorithm)) {
            result = TotpGenerator.generateTotp(this.key, this.timeCounter, "4", "HmacSHA512");
        } else if (algorithm == null || algorithm.equals("SHA1") || algorithm.isEmpty()) {
            result = TotpGenerator.generateTotp(this.key, this.timeCounter, "4", "HmacSHA1");
        } else {
            // An unrecognized algorithm name yields the fixed code "0000" instead of an exception.
            result = "0000";
        }

        return result;
    }
}
