/*
 * Gives typed access to the app's stored preferences on top of PrefsStore, through one lazily
 * created instance. getInstance applies the XML defaults first, then the constructor makes sure at
 * least one content category is on. The category getters feed getCategoryMask and the language
 * flags feed getLanguage. Numeric settings kept as strings are parsed and bounded when read.
 */
package com.zalvarex.ohmygif.storage;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.ralledor.ohmygif.App;
import com.zalvarex.common.locale.LocaleUtils;
import com.zalvarex.ohmygif.OfflineGifList;
import com.zalvarex.ohmygif.SessionData;
import com.zalvarex.ohmygiffree.R;

public class AppSettings extends PrefsStore {

    private static AppSettings instance = null;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            // Runs before the constructor so that its category check sees the XML defaults. With
            // readAgain true the defaults are reapplied, which fills missing keys and leaves
            // stored values unchanged.
            PreferenceManager.setDefaultValues(App.getAppContext(), R.xml.preferences, true);
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * These keys are scanned both by the constructor and by hasOtherCategoryEnabled.
     */
    public final static String CATEGORIES[] = {
            "categ_all",
            "categ_violent",
            "categ_sexy",
            "categ_kids",
            "categ_animals",
            "categ_sports"};

    private int pendingCount = -1;

    private final int maxRetries = 1;
    private final int initialState = 0;

    private AppSettings() {
        // If no category key is true, all, animals, sports and kids are switched on, while violent
        // and sexy stay off.
        boolean categoriesSelected = false;
        for (String categ : CATEGORIES) {
            if (getBoolean(categ, false)) {
                categoriesSelected = true;
                break;
            }
        }
        if (!categoriesSelected) {
            putBoolean("categ_all", true);
            putBoolean("categ_animals", true);
            putBoolean("categ_sports", true);
            putBoolean("categ_kids", true);
        }
    }

    public boolean isTouchGesturesEnabled() {
        return getBoolean("touch_gestures", true);
    }

    public int getUserAge() {
        return getInt("user_age", 0);
    }

    public void setUserAge(final int age) {
        putInt("user_age", age);
    }

    public String getServerMessage() {
        return getString("server_message", null);
    }

    public void setServerMessage(final String serverMessage) {
        putString("server_message", serverMessage);
    }

    public String getServerMessageUrl() {
        return getString("server_message_url", null);
    }

    public void setServerMessageUrl(final String serverMessageUrl) {
        putString("server_message_url", serverMessageUrl);
    }

    public int getOfflinePolicy() {
        // Stored as a string. Only 1, 2 or 3 is returned as is; anything else, such as "5" or
        // "abc", yields 0.
        String offPol = getString("offline_policy", String.valueOf(0));
        try {
            int policy = Integer.parseInt(offPol);
            if (policy == 1 ||
                    policy == 2 ||
                    policy == 3) {
                return policy;
            }
        } catch (Exception ignored) {

        }
        return 0;
    }

    public boolean isEnglishCommentsAllowed() {
        return getBoolean("allow_english_comments", true);
    }

    public void setOfflinePolicy(final int shouldOffline) {
        putString("offline_policy", String.valueOf(shouldOffline));
    }

    public String getLogin() {
        return getString("login", "");
    }

    public void setLogin(final String login) {
        putString("login", login);
    }

    public int getOfflineSize() {
        // Reads as 0 while offline mode is off. Otherwise the stored value is capped at 200, so
        // "500" gives 200, and an unparsable value gives 25.
        if (isOfflineEnabled()) {
            String offlineSize = getString("offline_size", "25");
            int size = 25;
            try {
                size = Integer.parseInt(offlineSize);
                size = Math.min(size, 200);
            } catch (Exception ignored) {

            }
            return size;
        }
        return 0;
    }

    public void setOfflineSize(int value) {
        // The stored value is at least 25, so 10 is saved as "25", while trimItems receives the
        // value as passed.
        putString("offline_size", String.valueOf(Math.max(25, value)));
        OfflineGifList.getInstance().trimItems(value);
    }

    public boolean isOfflineEnabled() {
        return getBoolean("offlinetoggle", false);
    }

    public void setOfflineEnabled(boolean value) {
        putBoolean("offlinetoggle", value);
    }

    public String getPassword() {
        return getString("password", "");
    }

    public void setPassword(String password) {
        putString("password", password);
    }

    public Long getUserId() {
        // Returns a boxed Long, with SessionData.DEFAULT_ID as the default.
        return getLong("user_id", SessionData.DEFAULT_ID);
    }

    public void setUserId(Long userId) {
        putLong("user_id", userId);
    }

    public boolean isOnlyNew() {
        return getBoolean("onlynew", false);
    }

    public boolean hasOtherCategoryEnabled(String skipCategory, boolean isAllCategoriesEnabled) {
        // With categ_all on, the result is true at once. Otherwise any other key that is true
        // counts: with only categ_kids on and skipCategory set to categ_kids, the result is false.
        if (isAllCategoriesEnabled) return true;
        for (String categ : CATEGORIES) {
            if (!categ.equals(skipCategory) && getBoolean(categ, false)) return true;
        }
        return false;
    }

    public boolean isAllCategoriesEnabled() {
        return getBoolean("categ_all", true);
    }

    public boolean isViolentEnabled() {
        // Always false whatever is stored, so getCategoryMask never sets its 2 bit.
        return false;
    }

    public boolean isSexyEnabled() {
        return getBoolean("categ_sexy", false);
    }

    public boolean isKidsEnabled() {
        return getBoolean("categ_kids", true);
    }
    public boolean isSportsEnabled() {
        return getBoolean("categ_sports", true);
    }
    public boolean isAnimalsEnabled() {
        return getBoolean("categ_animals", true);
    }

    public int getCategoryMask() {
        // Each category adds its own bit, so the sum equals a bitwise OR: all 1, violent 2, sexy
        // 4, kids 8, animals 0x10, sports 0x20. With all, kids, animals and sports on and sexy
        // off, the mask is 1+8+16+32 = 57.
        int res = 0;
        if (isAllCategoriesEnabled()) res += 1;
        if (isSexyEnabled()) res += 4;
        if (isViolentEnabled()) res += 2;
        if (isSportsEnabled()) res += 0x20;
        if (isAnimalsEnabled()) res += 0x10;
        if (isKidsEnabled()) res += 8;
        return res;
    }

    // 1 = English, 2 = Spanish, 3 = both
    public int getLanguage() {
        int lang;
        boolean langSpanish = getBoolean("lang_spanish", false);
        boolean langEnglish = getBoolean("lang_english", false);
        // When neither flag is stored, the locale flag is returned as is and persisted: 2 sets
        // lang_spanish and any other value sets lang_english, so later calls take the branches
        // below.
        if (!langEnglish && !langSpanish) {
            lang = LocaleUtils.getLanguageFlag();
            if (lang == 2) {
                putBoolean("lang_spanish", true);
            } else {
                putBoolean("lang_english", true);
            }
        } else if (langEnglish) {
            if (langSpanish) {
                lang = 3;
            } else {
                lang = 1;
            }
        } else {
            lang = 2;
        }
        return lang;
    }

    public String getDownloadPath() {
        // The default, used when no path is stored, is a folder under the external storage root.
        return getString("downloadpath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/OhMyGif/");
    }

    public int getUnlicensedRetries() {
        return getInt("unlic_retr", 0);
    }

    public void setUnlicensedRetries(int unlicensedRetries) {
        putInt("unlic_retr", unlicensedRetries);
    }
}
