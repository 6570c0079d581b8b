/*
 * Holds SKU details and purchases, each map keyed by product id. Adding a second entry for the
 * same product id replaces the first one. The list getters return fresh copies, so changing a
 * returned list leaves the maps unchanged.
 */
package com.zalvarex.billing.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{

	Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase (String sku)
    {
		return purchases.get(sku);
	}

	public boolean hasPurchase (String sku)
    {
		return purchases.containsKey(sku);
	}

	public void removePurchase (String sku)
    {
		if (purchases.containsKey(sku))
        {
			purchases.remove(sku);
		}
	}

	public List<String> getPurchaseSkus ()
    {
		return new ArrayList<String>(purchases.keySet());
	}

	public List<Purchase> getPurchases ()
    {
		return new ArrayList<Purchase>(purchases.values());
	}

	public void addSkuDetails (SkuDetails skuDetails)
    {
		this.skuDetails.put(skuDetails.getProductId(), skuDetails);
	}

	/**
	 * The key comes from the purchase's product id, so only one purchase per product is kept.
	 */
	public void addPurchase (Purchase purchase)
    {
		this.purchases.put(purchase.getProductId(), purchase);
	}
}
