/*
 * Supplies the JSON key names that Purchase and SkuDetails read. Each name is resolved once, at
 * class load, by KeyDecoder from a fixed integer code.
 */
package com.zalvarex.billing.model;

public class JsonFields
{
	/**
	 * Changing a code here changes which JSON field the models read. An unmatched code gives an
	 * empty key.
	 */
	protected static final String KEY_ORDER_ID = KeyDecoder.keyName(181303143);
	protected static final String KEY_PACKAGE_NAME = KeyDecoder.keyName(73452614);
	protected static final String KEY_PURCHASE_TIME = KeyDecoder.keyName(317031875);
	protected static final String KEY_PURCHASE_STATE = KeyDecoder.keyName(202799618);
	protected static final String KEY_DEVELOPER_PAYLOAD = KeyDecoder.keyName(87112315);
	protected static final String KEY_TOKEN_ALT = KeyDecoder.keyName(810608901);
	/**
	 * Purchase tries this key first and falls back to KEY_TOKEN_ALT when it is absent.
	 */
	protected static final String KEY_PURCHASE_TOKEN = KeyDecoder.keyName(875109060);
	protected static final String KEY_PRODUCT_ID = KeyDecoder.keyName(512280882);
	protected static final String KEY_TYPE = KeyDecoder.keyName(313958055);
	protected static final String KEY_PRICE = KeyDecoder.keyName(259832350);
	protected static final String KEY_TITLE = KeyDecoder.keyName(831270340);
	protected static final String KEY_DESCRIPTION = KeyDecoder.keyName(413200526);

	public static class KeyDecoder
	{
		/**
		 * Each case returns a new string built from fixed bytes. Any code not listed returns an
		 * empty string.
		 */
		public static final String keyName(int cn)
		{
			switch(cn)
			{
				case 181303143:
					return new String(new byte[]{ 111,114,100,101,114,73,100 });
				case 73452614:
					return new String(new byte[]{ 112,97,99,107,97,103,101,78,97,109,101 });
				case 317031875:
					return new String(new byte[]{ 112,117,114,99,104,97,115,101,84,105,109,101 });
				case 202799618:
					return new String(new byte[]{ 112,117,114,99,104,97,115,101,83,116,97,116,101 });
				case 87112315:
					return new String(new byte[]{ 100,101,118,101,108,111,112,101,114,80,97,121,108,111,97,100 });
				case 810608901:
					return new String(new byte[]{ 112,117,114,99,104,97,115,101,84,111,107,101,110 });
				case 875109060:
					return new String(new byte[]{ 116,111,107,101,110 });
				case 512280882:
					return new String(new byte[]{ 112,114,111,100,117,99,116,73,100 });
				case 313958055:
					return new String(new byte[]{ 116,121,112,101 });
				case 259832350:
					return new String(new byte[]{ 112,114,105,99,101 });
				case 831270340:
					return new String(new byte[]{ 116,105,116,108,101 });
				case 413200526:
					return new String(new byte[]{ 100,101,115,99,114,105,112,116,105,111,110 });
			}

			return "";
		}
	}
}
