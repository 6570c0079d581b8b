package com.zalvarex.common.locale;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Matches the three-letter ISO language code; failing that, returns the last English locale
     * seen, else the first available one, or null when none exist.
     */
    public static Locale findLocale(String language) {
        Locale loc = null;
        Locale[] locdef = Locale.getAvailableLocales();
        if(locdef.length > 0) {
            loc = locdef[0];
        }
        for(Locale l : locdef) {
            if(l.getISO3Language().equals(language)) {
                loc = l;
                break;
            } else if(l.getISO3Language().equals("eng")) {
                loc = l;
            }
        }
        return loc;
    }

    /**
     * One power of two per language, 1 for any other.
     */
    public static int getLanguageFlag() {
        return "spa".equalsIgnoreCase(Locale.getDefault().getISO3Language()) ? 2 :
                ("por".equalsIgnoreCase(Locale.getDefault().getISO3Language()) ? 4 :
                ("ita".equalsIgnoreCase(Locale.getDefault().getISO3Language()) ? 8 :
                ("fra".equalsIgnoreCase(Locale.getDefault().getISO3Language()) ? 16 :
                ("pol".equalsIgnoreCase(Locale.getDefault().getISO3Language()) ? 32 :
                ("rus".equalsIgnoreCase(Locale.getDefault().getISO3Language()) ? 64 : 1)))));
    }
}
