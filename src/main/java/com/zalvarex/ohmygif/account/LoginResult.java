/*
 * Parses a login response and, on success, takes the user id and stores an optional server message
 * and link in AppSettings.
 */
package com.zalvarex.ohmygif.account;

import org.json.JSONException;
import org.json.JSONObject;

import com.zalvarex.common.locale.LocaleUtils;
import com.zalvarex.ohmygif.storage.AppSettings;
import com.zalvarex.ohmygif.storage.StatusItem;

public class LoginResult extends StatusItem {
	
	private long userId;
	private String messageEs;
	private String messageEn;
	private String messageUrl;
	
	@Override
	protected void parseJson(final JSONObject json) throws JSONException {
		super.parseJson(json);
		
		if (isOk()) {
			// A missing user_id becomes 0.
			userId = json.optLong("user_id", 0);
			
			messageEs = json.optString("message_es", null);
			messageEn = json.optString("message_en", null);
			
			// A link is kept only when at least one message exists and the link has two or more
			// characters.
			if (messageEs == null && messageEn == null) {
				messageUrl = null;
			} else {
				messageUrl = json.optString("message_url", null);
				if (messageUrl != null && messageUrl.length() < 2) {
					messageUrl = null;
				}
			}
			
			
			
			// The message_es text wins only when it has two or more characters and the language
			// flag is 2. Otherwise the English text is stored, set to null when shorter than two
			// characters. So flag 2 with an empty message_es falls back to English.
			if (messageEs != null && messageEs.length() > 1 && LocaleUtils.getLanguageFlag() == 2) {
				AppSettings.getInstance().setServerMessage(messageEs);
			} else {
				if (messageEn != null && messageEn.length() < 2) {
					messageEn = null;
				}
				AppSettings.getInstance().setServerMessage(messageEn);
			}
			
			AppSettings.getInstance().setServerMessageUrl(messageUrl);
		}
	}

	
	public long getUserId() {
		return userId;
	}
}
