package com.ixrelor.mconnectuk.signing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Creates hash codes from the package name and its signing certificates
 */
public class AppSignatures extends ContextWrapper{

    public AppSignatures(Context base) {
        super(base);
    }

    /**
     * Generates a fingerprint from the package name and a signature
     * @param packageName Name of the application package
     * @param signature Signature in character form
     * @return Hash code value, or null if SHA-256 is unavailable
     */
    @TargetApi(19)
    private static String fingerprint(String packageName, String signature) {
        // Hash input is the package name, a single space, then the signature characters.
        String text = packageName + " " + signature;

        try {
            MessageDigest md;
            md = MessageDigest.getInstance("SHA-256");

            // SHA-256 gives 32 bytes. The first 9 bytes are 72 bits, which encode to 12 Base64
            // characters without padding. The first 11 of those are returned.
            byte[] hashSignature = md.digest(text.getBytes(StandardCharsets.UTF_8));
            // getting first 9 bytes and base64 encode them
            String hash = Base64.encodeToString(
                    Arrays.copyOfRange(hashSignature, 0, 9),
                    Base64.NO_PADDING | Base64.NO_WRAP);
            // return the first 11 characters of the resulting encoded String
            return  hash.substring(0,11);
        } catch (NoSuchAlgorithmException e) {
            // A null result is skipped by the caller rather than added to the list.
            return null;
        }
    }

    /**
     * returns Generated hash codes
     * @return Hash code values
     */
    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appSignatures = new ArrayList<>();

        try{
            String packageName = getPackageName();
            PackageManager pm = getPackageManager();
            @SuppressLint("PackageManagerGetSignatures")
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;

            // Each signing certificate of the package yields its own fingerprint.
            for (Signature signature : signatures) {
                String fingerPrint = fingerprint(packageName, signature.toCharsString());
                if (fingerPrint != null) {
                    appSignatures.add(String.format("%s", fingerPrint));
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        // If the package cannot be found, the list is returned empty.
        return appSignatures;
    }
}
