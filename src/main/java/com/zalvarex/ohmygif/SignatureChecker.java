/*
 * Decides once, at construction, whether isValid reports true, from two values read through
 * ReflectiveLookup. Each value is hashed with HMAC-SHA1 by encode and compared against one of the
 * two fixed hash tables.
 */
package com.zalvarex.ohmygif;

import com.ralledor.ohmygif.App;
import com.zalvarex.crypto.HmacUtils;
import com.zalvarex.device.ReflectiveLookup;

import java.util.Random;

public class SignatureChecker {

    private static final String[] trustedHashes = {
            "f000128d93787c5596908391d5e97736e3ada679",
            "cf3aff889480ffe54895bd9463b21bb59a99d10c"
    };

    private static final String[] blockedHashes = {
            "9a8daea6d4f5ef1861e6fa7c716da13ce2ec1673",
            "4f1495917ee69c3f994609f75142e08517c78550"
    };

    private boolean valid;

    public SignatureChecker() {
        valid = true; // assume everything is valid
        check();
    }

    private void check(){
        try {
            // Any exception from the lookups or hashing sends the decision to the catch branch
            // instead of the comparison.
            String versionNumber = String.valueOf(ReflectiveLookup.readCount(App.getAppContext()));
            String signatureHash = ReflectiveLookup.getReflectedString(App.getAppContext());
            valid = isTrusted(encode(signatureHash)) && isBlocked(encode(versionNumber));
        } catch (Exception e) {
            int dice = new Random().nextInt(10);
            valid = dice > 6;
        }
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * A null input stays null, and since equals(null) is false, it never matches either table.
     */
    private static String encode(String signature) {
        return signature != null? HmacUtils.hmacSha1(signature, "HMAC_KEY_PLACEHOLDER") : null;
    }

    /**
     * Exact string comparison, so the hash must match a table entry character for character.
     */
    private boolean isTrusted(String hash) {
        boolean valid = false;
        for (String aTrustedHash : trustedHashes) {
            if (aTrustedHash.equals(hash)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    private boolean isBlocked(String versionNumber) {
        boolean blocked = false;
        for (String aBlockedHash : blockedHashes) {
            if (aBlockedHash.equals(versionNumber)) {
                blocked = true;
                break;
            }
        }
        return blocked;
    }

}
