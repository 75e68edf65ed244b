/*
 * Checks two purchase paths of the game activities. The first is Amazon IAP v1 through
 * AmazonActivity.buyAmazonItem, whose PurchasingManager answers unpaid unless the test scripts the
 * next purchase. The second is GenericActivity.testBi, which checks a purchase signed with a
 * freshly generated RSA key. Outcomes are read from the last message logged under the "Unity" tag.
 */
package com.brivinex.unity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.fenvador.mmoproject.MainActivityTest;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static String lastUnityMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the posted callback log its message; with nothing logged, get(-1)
        // throws IndexOutOfBoundsException.
        return ShadowLog.getLogsForTag("Unity").get(ShadowLog.getLogsForTag("Unity").size() - 1).msg;
    }

    @Test
    public void amazonV1AnswersUnpaidUnlessTheTestPays() {
        AmazonActivity game = Robolectric.buildActivity(AmazonActivity.class).setup().get();
        game.buyAmazonItem("gems", "Shop");
        assertEquals("Shop.onPurchaseFailed(gems)", lastUnityMessage());

        // Scripts only the next purchase: user u1 and receipt t9 come back joined with the sku by
        // VNLDELIM.
        PurchasingManager.answerNextPurchaseForTest("u1", "t9");
        game.buyAmazonItem("gold", "Shop2");
        assertEquals("Shop2.onAmzPurchaseSuccessful(u1VNLDELIMt9VNLDELIMgold)", lastUnityMessage());
    }

    @Test
    public void testBiAnswersThroughTheSignatureCheck() throws Exception {
        GenericActivity game = (GenericActivity) MainActivityTest.launch().get();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // The signature comes from SecurityTest.sign with the matching private key, so testBi must
        // accept it.
        assertTrue(game.testBi(key, "{\"productId\":\"gems\"}", SecurityTest.sign(keys, "{\"productId\":\"gems\"}")));
    }
}
