/*
 * IabHelper fills both maps while querying, keyed by product id. A later entry for the same id
 * replaces the earlier one, and lookups of unknown ids return null.
 */
package com.velverel.plugin.CafeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details and the purchases owned, by product id.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public void erasePurchase(String sku) {
		mPurchaseMap.remove(sku);
	}

	/**
	 * The adders are package-private, so only code in this package fills the inventory.
	 */
	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
