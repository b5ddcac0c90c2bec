/*
 * Pins TotpGenerator.generateTotp and HmacGenerator.computeHmac to known digits for the three SHA
 * digests. generateTotp gets a hex seed, the time-step counter as a hex string, the digit count as
 * a string and a Java Mac algorithm name. computeHmac gets the seed, a short digest name and epoch
 * milliseconds, and returns four digits.
 */
package com.ralnoria.tone;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HmacGeneratorTest {

    // RFC 6238 appendix B seeds for SHA1, SHA256 and SHA512
    private static final String SEED20 = "3132333435363738393031323334353637383930";
    /**
     * The seed lengths fit each digest: 40, 64 and 128 hex characters, that is 20, 32 and 64
     * bytes.
     */
    private static final String SEED32 = SEED20 + "313233343536373839303132";
    private static final String SEED64 = SEED20 + SEED20 + SEED20 + "31323334";

    @Test
    public void totpGivesTheRfc6238TestVectors() {
        // T = 59 s and T = 1111111109 s with a 30 s step
        assertEquals("94287082", TotpGenerator.generateTotp(SEED20, "1", "8", "HmacSHA1"));
        assertEquals("46119246", TotpGenerator.generateTotp(SEED32, "1", "8", "HmacSHA256"));
        assertEquals("90693936", TotpGenerator.generateTotp(SEED64, "1", "8", "HmacSHA512"));
        // 0x23523EC is 37037036, which is 1111111109 / 30 rounded down; the counter "1" above is
        // 59 / 30.
        assertEquals("07081804", TotpGenerator.generateTotp(SEED20, "23523EC", "8", "HmacSHA1"));
        assertEquals("68084774", TotpGenerator.generateTotp(SEED32, "23523EC", "8", "HmacSHA256"));
        assertEquals("25091201", TotpGenerator.generateTotp(SEED64, "23523EC", "8", "HmacSHA512"));
    }

    @Test
    public void hmacPicksTheAlgorithmByNameAndGivesZerosForAnUnknownOne() {
        HmacGenerator hmac = new HmacGenerator();
        // One minute after the epoch is counter 1: the last 4 digits of the vectors above
        assertEquals("7082", hmac.computeHmac(SEED20, "SHA1", 60000L));
        // A null name gives the same digits as SHA1, so SHA1 is the fallback.
        assertEquals("7082", hmac.computeHmac(SEED20, null, 60000L));
        assertEquals("9246", hmac.computeHmac(SEED32, "SHA256", 60000L));
        assertEquals("3936", hmac.computeHmac(SEED64, "SHA512", 60000L));
        // An unknown name returns "0000" instead of throwing.
        assertEquals("0000", hmac.computeHmac(SEED20, "MD5", 60000L));
        // No key: the default one
        assertEquals(hmac.computeHmac("123456789012345678901234567890123456789012345678901234567890", "SHA1", 60000L),
                hmac.computeHmac("", "SHA1", 60000L));
    }
}
