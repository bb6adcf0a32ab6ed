/*
 * Drives IabPlugin the way the native side would and checks the arguments each IabExport callback
 * receives, as NativeSide records them. Each test first makes a fresh 1024-bit RSA key pair and
 * starts setup with its Base64 public key. A purchase signed here over its own JSON is then
 * accepted, and one signed over altered JSON is answered with -1003. Products and purchases are
 * handed to BillingClient before the plugin asks for them, and the looper is idled before each
 * assertion so posted results are recorded.
 */
package com.sysavel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.cocos2dx.google.iab.IabPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;

/**
 * Billing as the native side drives it through IabPlugin, against the store stand-in, with a key
 * pair made here whose public key goes to startSetup.
 */
public class BillingTest extends AppTestBase {
    private KeyPair keys;
    private IabPlugin iab;

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        iab = IabPlugin.getInstance();
        // NO_WRAP keeps the encoded key on a single line. The looper is idled so that
        // onSetupCompleted has been recorded before any test reads it.
        iab.startSetup(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        idleMainLooper();
    }

    /**
     * Uses SHA1withRSA, the algorithm Security.verifyPurchase checks. The result verifies only
     * against the exact bytes of data.
     */
    private String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /**
     * Builds the product JSON from the id and a fixed price, hands it to BillingClient.addProduct
     * as SkuDetails, and returns the JSON so tests can compare what getSkuDetails reports.
     */
    private static String product(String id) throws Exception {
        String json = new JSONObject().put("productId", id).put("price", "$0.99").toString();
        BillingClient.addProduct(new SkuDetails(json));
        return json;
    }

    /** A product the store knows whose buy is paid with a purchase signed as given. */
    private Purchase paid(String id, String payload, boolean goodSignature) throws Exception {
        product(id);
        String json = new JSONObject().put("orderId", "order." + id).put("productId", id)
                .put("purchaseToken", "token." + id).put("obfuscatedAccountId", payload).toString();
        // A bad signature is made by signing the JSON plus a trailing space. It then no longer
        // matches the bytes of the purchase's own JSON.
        Purchase purchase = new Purchase(json, sign(goodSignature ? json : json + " "));
        BillingClient.setUpPurchase(purchase);
        return purchase;
    }

    @Test
    public void setupCompletesAndStopSetupEndsIt() {
        // Setup answers once, with code 0.
        assertEquals(Arrays.asList(0), NativeSide.last("onSetupCompleted"));
        assertTrue(iab.isSetupDone());
        assertEquals(IabPlugin.IAP_GOOGLE_TYPE, iab.getIapType());
        iab.stopSetup();
        assertFalse(iab.isSetupDone());
    }

    @Test
    public void purchasesAreVerifiedAndAnswered() throws Exception {
        Purchase gold = paid("gold", "", true);
        iab.purchase("gold");
        idleMainLooper();
        // The arguments are code, product JSON, product id, order id, receipt, signature and
        // developer payload. Both the product JSON and the receipt are the purchase's original
        // JSON. A purchase made without a payload reports an empty one.
        assertEquals(Arrays.asList(0, gold.getOriginalJson(), "gold", "order.gold", gold.getOriginalJson(),
                gold.getSignature(), ""), NativeSide.last("onPurchaseCompleted"));

        Purchase gem = paid("gem", "player7", true);
        iab.purchaseWithDeveloperPayload("gem", "player7");
        idleMainLooper();
        assertEquals(Arrays.asList(0, gem.getOriginalJson(), "gem", "order.gem", gem.getOriginalJson(),
                gem.getSignature(), "player7"), NativeSide.last("onPurchaseCompleted"));

        paid("forged", "", false);
        iab.purchase("forged");
        idleMainLooper();
        // When the signature does not match, the code is -1003 and all six strings are empty.
        assertEquals(Arrays.asList(-1003, "", "", "", "", "", ""), NativeSide.last("onPurchaseCompleted"));

        // A known product with no purchase set up for it is answered as USER_CANCELED.
        product("unpaid");
        iab.purchaseWithDeveloperPayload("unpaid", "p");
        idleMainLooper();
        assertEquals(Arrays.asList(BillingClient.BillingResponseCode.USER_CANCELED, "", "", "", "", "", ""),
                NativeSide.last("onPurchaseCompleted"));

        // The product does not exist at all, so the test requires only a nonzero code and empty
        // strings.
        iab.purchase("unknown");
        idleMainLooper();
        List<Object> unknown = NativeSide.last("onPurchaseCompleted");
        assertTrue((int) unknown.get(0) != 0);
        assertEquals(Arrays.asList("", "", "", "", "", ""), unknown.subList(1, 7));
    }

    @Test
    public void detailsOwnedPurchasesAndConsume() throws Exception {
        String a = product("a");
        String b = product("b");
        iab.getSkuDetails("[\"a\",\"b\"]");
        idleMainLooper();
        // The details come back wrapped in a skuDetails array, in the same order as the ids in the
        // request.
        assertEquals(Arrays.asList(0, "{\"skuDetails\":[" + a + "," + b + "]}"), NativeSide.last("onGetSkuDetailsCompleted"));

        Purchase gold = paid("gold", "", true);
        iab.purchase("gold");
        // Both requests are made before a single idle, and the owned list holds the gold purchase.
        iab.getPurchases();
        idleMainLooper();
        assertEquals(Arrays.asList(0, "{\"purchases\":[" + gold.getOriginalJson() + "]}"),
                NativeSide.last("onGetPurchasesCompleted"));

        iab.consume("gold");
        idleMainLooper();
        // The consume answer has no product JSON: code, product id, order id, receipt, signature,
        // payload.
        assertEquals(Arrays.asList(0, "gold", "order.gold", gold.getOriginalJson(), gold.getSignature(), ""),
                NativeSide.last("onConsumeCompleted"));
        iab.getPurchases();
        // Once gold has been consumed, it no longer appears in the owned list. A second consume is
        // answered with code 5 and empty strings.
        iab.consume("gold");
        idleMainLooper();
        assertEquals(Arrays.asList(0, "{\"purchases\":[]}"), NativeSide.last("onGetPurchasesCompleted"));
        assertEquals(Arrays.asList(5, "", "", "", "", ""), NativeSide.last("onConsumeCompleted"));
    }

    @Test
    public void deviceAdvertiseIdReachesUpdateAdvertiseId() throws Exception {
        iab.requestDeviceAdvertiseId();
        idleMainLooper();
        // The id that reaches UpdateAdvertiseId must be the same one AdvertisingIdClient gives for
        // the activity.
        assertEquals(Arrays.asList(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()),
                NativeSide.last("UpdateAdvertiseId"));
    }
}
