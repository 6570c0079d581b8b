/*
 * Models one purchase. It is built either from signed JSON, keeping the raw text and signature for
 * PurchaseVerifier, or from four stored fields, as PurchaseCache rebuilds rows, which leaves the
 * JSON, signature and token null. The source defaults to TYPE_INAPP until it is set.
 */
package com.zalvarex.billing.model;

import com.zalvarex.billing.BillingConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase
{
	boolean consumable;
	int source = BillingConstants.TYPE_INAPP;
	String originalJson;
	String orderId;
	String packageName;
	String productId;
	long purchaseTime;
	int purchaseState;
	String developerPayload;
	String purchaseToken;
	String signature;

	/**
	 * The opt getters give defaults for missing keys, an empty string or 0, so only malformed JSON
	 * throws JSONException.
	 */
	public Purchase (String originalJson, String signature) throws JSONException
    {
		this.originalJson = originalJson;
		JSONObject o = new JSONObject(this.originalJson);
		orderId = o.optString(JsonFields.KEY_ORDER_ID);
		packageName = o.optString(JsonFields.KEY_PACKAGE_NAME);
		productId = o.optString(JsonFields.KEY_PRODUCT_ID);
		purchaseTime = o.optLong(JsonFields.KEY_PURCHASE_TIME);
		purchaseState = o.optInt(JsonFields.KEY_PURCHASE_STATE);
		developerPayload = o.optString(JsonFields.KEY_DEVELOPER_PAYLOAD);
		// The token is read from the primary key first, and the alternate key's value is used when
		// that key is absent.
		purchaseToken = o.optString(JsonFields.KEY_PURCHASE_TOKEN, o.optString(JsonFields.KEY_TOKEN_ALT));
		this.signature = signature;
	}

	public Purchase(String orderId, String productId, long purchaseTime, int purchaseState)
	{
		this.orderId = orderId;
		this.productId = productId;
		this.purchaseTime = purchaseTime;
		this.purchaseState = purchaseState;
	}

	public String getOrderId ()
    {
		return orderId;
	}

	public String getProductId ()
    {
		return productId;
	}

	public long getPurchaseTime ()
    {
		return purchaseTime;
	}

	public int getPurchaseState ()
    {
		return purchaseState;
	}

	public String getPurchaseToken ()
    {
		return purchaseToken;
	}

	public String getOriginalJson ()
    {
		return originalJson;
	}

	public String getSignature ()
    {
		return signature;
	}

	public boolean isPurchased ()
    {
		return purchaseState == BillingConstants.STATE_PURCHASED;
	}

	@Override
	public String toString ()
    {
		// String.valueOf yields "null" for purchases built by the four-field constructor.
		return String.valueOf(originalJson);
	}

	public void setPurchaseState(int purchaseState)
	{
		this.purchaseState = purchaseState;
	}

	public boolean hasSource()
	{
		// True for any source other than the TYPE_INAPP default.
		return source != BillingConstants.TYPE_INAPP;
	}

	public int getSource()
	{
		return source;
	}

	public void setSource(int source)
	{
		this.source = source;
	}

	public boolean isConsumable()
	{
		return consumable;
	}

	public void setConsumable(boolean consumable)
	{
		this.consumable = consumable;
	}
}
