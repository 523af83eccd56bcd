/*
 * Stand-in for Google Play's in-app billing service (a billing service), which the host binds
 * for the intent com.android.vending.billing.InAppBillingService.BIND. It serves SKU details from
 * the catalogue the host gives it, owns no purchases and answers every purchase unpaid (user
 * cancelled). Only a test's own call to addOwnedPurchaseForTest gives it a purchase.
 * Each instance keeps its own catalogue and purchases.
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends Service {
    private static final String TAG = "BillingService";
    private final Map<String, String> mCatalogue = new LinkedHashMap<String, String>();
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    public synchronized void addProduct(String productId, String price) {
        mCatalogue.put(productId, price);
    }

    /** Owns the purchase given as its JSON data and signature; the token is read from the data. */
    public synchronized void addOwnedPurchaseForTest(String purchaseData, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(purchaseData);
        mOwned.put(purchase.getString("purchaseToken"), new String[] {purchase.getString("productId"), purchaseData, signature});
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Only inapp with API 3 or later answers 0 here; the real service also answers 0
                // for subs where subscriptions are supported, while this stub answers 3.
                return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<String>();
                synchronized (BillingService.this) {
                    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                        if (mCatalogue.containsKey(sku)) {
                            details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\",\"price\":"
                                    + JSONObject.quote(mCatalogue.get(sku)) + "}");
                        }
                    }
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("DETAILS_LIST", details);
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                // The real service answers a buyable item with code 0 and a BUY_INTENT to launch;
                // this stub answers every request with 1 (user cancelled) and no intent.
                Log.i(TAG, "purchase of " + sku + " answered unpaid (user cancelled)");
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 1);
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> skus = new ArrayList<String>();
                ArrayList<String> data = new ArrayList<String>();
                ArrayList<String> signatures = new ArrayList<String>();
                synchronized (BillingService.this) {
                    for (String[] owned : mOwned.values()) {
                        skus.add(owned[0]);
                        data.add(owned[1]);
                        signatures.add(owned[2]);
                    }
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (BillingService.this) {
                    return mOwned.remove(purchaseToken) != null ? 0 : 8;
                }
            }
        };
    }
}
