/*
 * Groups the cryptographic steps: RSA encryption of a string to Base64 with a server public key,
 * and AES decryption of Base64 text with either a caller-supplied key or the key held in AppState.
 * It also produces a 16-character random string from SecureRandom. Each operation catches its own
 * errors and returns null instead of throwing, so callers must check for null. encrypt picks its
 * key on every call and prefers serverPublicKey whenever it has been set.
 */
package com.ixrelor.mconnectuk;

import com.ixrelor.mconnectuk.common.HexDecoder;

import org.apache.commons.codec.binary.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    /**
     * Base64 X.509 public key, used by encrypt only while serverPublicKey is null.
     */
    private String publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmKDoQWxQSNSOzVpbXd51fzlj3g19Xs0LB0Z09R/pVlXOcdj8nFNAimDYP3FpkS4JBsFNLQoMaWEPvwXGSn5J//kdifoy581xMKX+BLnR/JRiXCB3Fa9agCixfl080HtTJUvEYmlKzCt37DpJY3k4hulElUnrST63bOttLAoAnJKIvuYU/TsBilb1uHwizW86qVPqdB7U6sbLICrjqo/Ry0JfYM55AOdnWWu1Rf5p3TimL5g6rhxJVXPIqjHCKopZCbMViSJdxYjoJg/CZnbAhf4w/zR8qXEEqA2dXq4Rl+VUm3S+bk/UB8+xH43T3lLnaxbrqPUr6GTzy2PeSDauXQIDAQAB";

    public static String decryptAes(String key, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
            // The key is the string's bytes in the platform charset. These bytes must number 16,
            // 24 or 32, or init throws and the method returns null.
            byte[] keyBytes = key.getBytes();
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] clrInBytes = Base64.decodeBase64(cipherText.getBytes());
            byte[] cipherInBytes = cipher.doFinal(clrInBytes);
            return new String(cipherInBytes);
        } catch (Exception ex) {
            return null;
        }
    }

    public String encryptRsa(PublicKey publicKey, String strToEncrypt) {
        String retVal = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // PKCS#1 padding limits the input to the key length in bytes minus 11, which is 245
            // bytes for a 2048-bit key. Longer input fails and yields null.
            byte[] cipherInBytes = cipher.doFinal(strToEncrypt.getBytes());
            byte[] encodedBytes = Base64.encodeBase64(cipherInBytes);
            retVal = new String(encodedBytes);
        } catch (Exception ee) {

        }
        return retVal;
    }

    /** The server's key from the app's settings; the embedded key when none is set. */
    public static String serverPublicKey;

    public String encrypt(String strToEncrypt) {
        // If parsing fails, parsePublicKey returns null, and encryptRsa then catches the failed
        // init and returns null as well.
        return encryptRsa(parsePublicKey(serverPublicKey != null ? serverPublicKey : publicKey), strToEncrypt);
    }

    public String decryptWithStoredKey(String cipherText) {
        try {
            HexDecoder decoder = new HexDecoder();
            // The transformation name is built at run time from a hex string by HexDecoder.
            String algorithm = decoder.decodeHex("4145532f4543422f504b43533550414444494e47");

            Cipher cipher = Cipher.getInstance(algorithm);
            // Depends on AppState.encryptionKey already holding a byte array of valid AES length.
            // Otherwise init throws and the method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(AppState.encryptionKey, "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] clrInBytes = Base64.decodeBase64(cipherText.getBytes());
            byte[] cipherInBytes = cipher.doFinal(clrInBytes);
            return new String(cipherInBytes);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns null when the text is not a valid Base64 X.509 RSA key. A null argument throws
     * before the try is reached.
     */
    public RSAPublicKey parsePublicKey(String publicKeyString) {
        byte[] publicKeyBytes = Base64.decodeBase64(publicKeyString.getBytes());
        RSAPublicKey pubKey = null;
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            pubKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception ee) {
        }
        return pubKey;
    }

    public String generateRandomString() {
        StringBuilder buffer = new StringBuilder();
        // The symbol run appears twice, so each symbol is twice as likely to be drawn as any
        // letter or digit (2 in 90 against 1 in 90).
        String characters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghijklmnopqrstuvwxyz!@#$%^&*().,:;!@#$%^&*().,:;";
        int charactersLength = characters.length();
        SecureRandom random = new SecureRandom();

        // The post-decrement test runs the body exactly 16 times: i starts at 16, and the body
        // sees the values 15 down to 0.
        int i = 16;
        while (i-- != 0) {
            int character = random.nextInt(charactersLength);
            buffer.append(characters.substring(character, character + 1));
        }
        return buffer.toString();
    }
}
