/*
 * Parses a ranking response into a list of RankingEntry. The response is a JSON object whose
 * ranking array holds objects with position, login, country and score.
 */
package com.zalvarex.ohmygif.ranking;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ranking {

    private static String rankingKey = "ranking";
    private static String positionKey = "position";
    private static String loginKey = "login";
    private static String countryKey = "country";
    private static String scoreKey = "score";

    private List<RankingEntry> entries;

    public Ranking(String json) {
        parseEntries(json);
    }

    /**
     * Any parse error, including a missing key or a wrong type, is caught and printed. The list is
     * assigned only after every element has parsed, so a failure leaves entries null rather than
     * partly filled.
     */
    protected void parseEntries(String json) {
        try {
            JSONObject response = new JSONObject(json);
            JSONArray rankingArray = response.getJSONArray(rankingKey);
            List<RankingEntry> entries = new ArrayList<RankingEntry>(rankingArray.length());
            JSONObject current;
            for (int i = 0; i < rankingArray.length(); i++) {
                current = rankingArray.getJSONObject(i);
                entries.add(new RankingEntry(current.getInt(positionKey), current.getString(loginKey), current.getString(countryKey), current.getInt(scoreKey)));
            }

            this.entries = entries;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<RankingEntry> getEntries() {
        return entries;
    }

    public boolean hasEntries() {
        // True for any parsed list, even an empty ranking array; false only after a failed parse.
        return entries != null;
    }
}
