/*
 * Holds integer codes for purchase states and item types, the billing API version sent with every
 * service call, and string keys that BillingService uses to put values into and read them out of
 * the Bundles and Intents it exchanges with the store's billing service. Each string key is built
 * once, at class initialisation, by passing a fixed int key to StringDecoder.decode.
 */
package com.zalvarex.billing;

public class BillingConstants {

	/**
	 * BillingManager assigns STATE_CANCELED and STATE_REFUNDED to purchases itself, and
	 * BillingService's checks compare purchase states against these codes.
	 */
	public static int STATE_PURCHASED = 0;

	public static int STATE_CANCELED = 1;

	public static int STATE_REFUNDED = 2;

	public static int TYPE_INAPP = 0;

	public static int TYPE_SUBS = 1;

	/**
	 * Sent as the first argument of every service call in BillingService, including the support
	 * check made when connecting.
	 */
	public static int API_VERSION = 3;

	public static final String RESPONSE_CODE = StringDecoder.decode(243796593);

	public static final String SKU_DETAILS_LIST = StringDecoder.decode(921474473);

	/**
	 * Key under which launchPurchaseFlow reads the PendingIntent from the buy-intent Bundle.
	 */
	public static final String BUY_INTENT = StringDecoder.decode(453745792);

	/**
	 * This key and INAPP_DATA_SIGNATURE are read from the result Intent in handleActivityResult to
	 * rebuild and verify the purchase.
	 */
	public static final String INAPP_PURCHASE_DATA = StringDecoder.decode(849021543);

	public static final String INAPP_DATA_SIGNATURE = StringDecoder.decode(1017707315);

	public static final String INAPP_PURCHASE_ITEM_LIST = StringDecoder.decode(312414100);

	public static final String INAPP_PURCHASE_DATA_LIST = StringDecoder.decode(339925356);

	public static final String INAPP_DATA_SIGNATURE_LIST = StringDecoder.decode(426937160);

	public static final String INAPP_CONTINUATION_TOKEN = StringDecoder.decode(544259072);

	/**
	 * Key under which querySkuDetails stores the product ids it asks details for.
	 */
	public static final String ITEM_ID_LIST = StringDecoder.decode(68890673);

	public static final String ITEM_TYPE_LIST = StringDecoder.decode(721342386);

	public static class StringDecoder {

		/**
		 * Maps each known int key to a String built from a fixed byte array with the platform
		 * default charset, since new String(byte[]) is used. A key with no matching case leaves
		 * ret at its initial value. Every constant above must pass a key that has a case here;
		 * changing a key on one side only changes what that constant holds.
		 */
		public static final String decode(int aKey) {
			String ret = "";
			switch (aKey) {
				case 68890673:
					ret = new String(new byte[]{73, 84, 69, 77, 95, 73, 68, 95, 76, 73, 83, 84});
					break;
				case 243796593:
					ret = new String(new byte[]{82, 69, 83, 80, 79, 78, 83, 69, 95, 67, 79, 68, 69});
					break;
				case 312414100:
					ret = new String(new byte[]{73, 78, 65, 80, 80, 95, 80, 85, 82, 67, 72, 65, 83, 69, 95, 73, 84, 69,
							77, 95, 76, 73, 83, 84});
					break;
				case 339925356:
					ret = new String(new byte[]{73, 78, 65, 80, 80, 95, 80, 85, 82, 67, 72, 65, 83, 69, 95, 68, 65, 84,
							65, 95, 76, 73, 83, 84});
					break;
				case 426937160:
					ret = new String(new byte[]{73, 78, 65, 80, 80, 95, 68, 65, 84, 65, 95, 83, 73, 71, 78, 65, 84, 85,
							82, 69, 95, 76, 73, 83, 84});
					break;
				case 453745792:
					ret = new String(new byte[]{66, 85, 89, 95, 73, 78, 84, 69, 78, 84});
					break;
				case 544259072:
					ret = new String(new byte[]{73, 78, 65, 80, 80, 95, 67, 79, 78, 84, 73, 78, 85, 65, 84, 73, 79, 78,
							95, 84, 79, 75, 69, 78});
					break;
				case 721342386:
					ret = new String(new byte[]{73, 84, 69, 77, 95, 84, 89, 80, 69, 95, 76, 73, 83, 84});
					break;
				case 849021543:
					ret = new String(new byte[]{73, 78, 65, 80, 80, 95, 80, 85, 82, 67, 72, 65, 83, 69, 95, 68, 65, 84,
							65});
					break;
				case 921474473:
					ret = new String(new byte[]{68, 69, 84, 65, 73, 76, 83, 95, 76, 73, 83, 84});
					break;
				case 1017707315:
					ret = new String(new byte[]{73, 78, 65, 80, 80, 95, 68, 65, 84, 65, 95, 83, 73, 71, 78, 65, 84, 85,
							82, 69});
					break;
			}
			return ret;
		}

	}

}
