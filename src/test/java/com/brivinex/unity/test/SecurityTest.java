/*
 * Checks Security.verifyPurchase, which takes a Base64 encoded public key, the purchase JSON and a
 * Base64 signature. sign() produces that signature as SHA1withRSA over the data's UTF-8 bytes,
 * Base64 encoded on one line; PurchaseTest reuses it. Only the genuine signature over unchanged
 * data with the matching key passes.
 */
package com.brivinex.unity.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void verifiesOnlyTheStoresSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        // Both pairs come from the same generator, so other differs from keys only in its key
        // material.
        KeyPair other = generator.generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"orderId\":\"1\",\"productId\":\"gems\"}";
        String signature = sign(keys, data);

        assertTrue(Security.verifyPurchase(publicKey, data, signature));
        // Editing one field of the data breaks the signature.
        assertFalse(Security.verifyPurchase(publicKey, data.replace("gems", "gold"), signature));
        assertFalse(Security.verifyPurchase(publicKey, data, sign(other, data)));
        // An empty signature is rejected.
        assertFalse(Security.verifyPurchase(publicKey, data, ""));
        // A key that cannot be parsed must give false, not an exception.
        assertFalse(Security.verifyPurchase("not a key", data, signature));
    }
}
