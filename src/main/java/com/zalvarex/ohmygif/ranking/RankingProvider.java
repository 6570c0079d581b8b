/*
 * Supplies rankings through a process-wide instance that keeps the application context and the
 * last good JSON response for five seconds. loadRanking reuses that text while it is fresh.
 * Otherwise, when online, it fetches with the logged-in user's id, or SessionData.DEFAULT_ID if
 * nobody is logged in.
 */
package com.zalvarex.ohmygif.ranking;

import android.content.Context;
import android.os.SystemClock;

import com.zalvarex.network.NetworkUtils;
import com.zalvarex.ohmygif.SessionData;
import com.zalvarex.ohmygif.account.AccountService;
import com.zalvarex.ohmygif.storage.OhMyGifApi;

public class RankingProvider {

    private final Context appContext;

    private static RankingProvider instance;
    private String cachedJson;
    private long expiresAt;

    /**
     * Synchronized so that concurrent first calls create only one instance; the context from the
     * first call is the one kept.
     */
    public synchronized static RankingProvider getInstance(Context appContext) {
        if (instance == null) {
            instance = new RankingProvider(appContext);
        }
        return instance;
    }

    public RankingProvider(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public Context getContext() {
        return appContext;
    }

    public Ranking loadRanking() {
        Ranking ranking;
        String cachedRanking = getCachedJson();
        if (cachedRanking == null && NetworkUtils.isOnline(getContext())) {
            SessionData sessionData = AccountService.AccountServiceProvider.getInstance(getContext()).getSession();
            long userId = sessionData.isLoggedIn() ? sessionData.getUserId() : SessionData.DEFAULT_ID;
            String json = OhMyGifApi.fetchRanking(userId);
            ranking = new Ranking(json);
            // Only a response that parses into entries is cached, so a failed fetch never
            // overwrites the stored text.
            if (ranking.hasEntries()) {
                cacheJson(json);
            } else {
                ranking = new Ranking(cachedRanking);
            }
        } else {
            ranking = new Ranking(cachedRanking);
        }
        return ranking;
    }

    private void cacheJson(String json) {
        cachedJson = json;
        expiresAt = SystemClock.elapsedRealtime() + 5000;
    }

    public String getCachedJson() {
        // Example: text cached at 100000 ms gets expiresAt 105000. A call at 104999 gets the text,
        // and one at 105000 gets null. An expiresAt of 0 means nothing has been cached yet.
        return (expiresAt == 0 || SystemClock.elapsedRealtime() >= expiresAt) ? null : cachedJson;
    }
}
