/*
 * Parses one product's details JSON, keeping the raw text along with the product id, type, price,
 * title and description. Missing keys become empty strings, and only malformed JSON throws.
 */
package com.zalvarex.billing.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails
{
	String json;
	String productId;
	String type;
	String price;
	String title;
	String description;

	public SkuDetails (String jsonSkuDetails) throws JSONException
    {
		json = jsonSkuDetails;
		JSONObject o = new JSONObject(json);
		productId = o.optString(JsonFields.KEY_PRODUCT_ID);
		type = o.optString(JsonFields.KEY_TYPE);
		price = o.optString(JsonFields.KEY_PRICE);
		title = o.optString(JsonFields.KEY_TITLE);
		description = o.optString(JsonFields.KEY_DESCRIPTION);
	}

	public String getProductId ()
    {
		return productId;
	}

	@Override
	public String toString ()
    {
		// Prints the raw JSON unchanged, after a fixed prefix.
		return "SkuDetails:" + json;
	}
}
