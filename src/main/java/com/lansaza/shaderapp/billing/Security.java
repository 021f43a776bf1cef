package com.lansaza.shaderapp.billing;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class Security {
    public static String xorTransform(String hello, int seed){
        char[] o = hello.toCharArray();

        for(int i=0; i < o.length; i++){
            int oc = (int) o[i];
            int mix = oc ^ seed;
            o[i] = (char) mix;
        }
        return String.valueOf(o);
    }

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if the key specification is invalid
     */
    public static PublicKey decodePublicKey(String encodedPublicKey)
            throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "" + e;
            Log.w("IABUtil/Security", msg);
            throw new IOException(msg);
        }
    }

    ////////////////////////////////////////////////// ADDITIONAL Checker
    public static void checkApkIntegrity(Activity activity){
        try {
            PackageManager pm = activity.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(),PackageManager.GET_SIGNATURES);
            android.content.pm.Signature s = pi.signatures[0];
            String curapksignature = s.toCharsString().substring(0,100);
            // The comparison result is discarded; the branch below never runs.
            curapksignature.equals(Security.xorTransform("", 11));

            if(false){
                Toast.makeText(activity,"App apk has been tampered with! Closing...",Toast.LENGTH_SHORT).show();
                activity.finishAffinity();
            }

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity,"App apk has been tampered with! Closing...",Toast.LENGTH_SHORT).show();
            activity.finishAffinity();
        }

    }


    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData      the signed JSON string (signed, not encrypted)
     * @param signature       the signature for the data, signed with the private key
     * @throws IOException if the key specification is invalid
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
            throws IOException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
            Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key = Security.decodePublicKey(base64PublicKey);
        return Security.verifySignature(key, signedData, signature);
    }

    /**
     * Verifies that the signature from the servers matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey       public key associated with the developer account
     * @param signedData      signed data from server
     * @param signature       server signature
     * @return true if the data and signature match
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        Signature sig;
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }
        try {
            sig = Signature.getInstance(Security.xorTransform("", 8));
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.w("IABUtil/Security", "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.w("IABUtil/Security", "");
        } catch (SignatureException e) {
            Log.w("IABUtil/Security", "");
        }
        return false;
    }
}
