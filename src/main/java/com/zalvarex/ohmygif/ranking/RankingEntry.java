/*
 * One parsed ranking row: place, score, login and country code, kept in public fields that
 * RankingAdapter reads directly.
 */
package com.zalvarex.ohmygif.ranking;

public class RankingEntry {

    public int position;
    public int score;
    public String username;
    public String country;

    public RankingEntry(int position, String username, String country, int score) {
        this.position = position;
        this.score = score;
        this.username = username;
        this.country = country;
    }
}
