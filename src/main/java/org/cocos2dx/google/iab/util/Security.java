package org.cocos2dx.google.iab.util;

import android.text.TextUtils;
import android.util.Base64;

import com.sysavel.platform.Logger;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed with the private key that matches the app's public key.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    /**
     * True when signature is a valid SHA1withRSA signature of signedData under the Base64 encoded
     * X.509 public key; false for any empty argument or a key or signature that can't be read.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Logger.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }

        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Logger.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
