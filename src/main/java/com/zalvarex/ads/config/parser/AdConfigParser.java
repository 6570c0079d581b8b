/*
 * Turns an HTTP response into an AdResponse of placements: extractJson obtains a JSONObject,
 * parseConfig reads timing fields, and parseAdUnits walks ad_units, building one placement per
 * entry by its network ID. Top-level faults fail the whole load with GeckoException 3018, while a
 * faulty or unknown unit is dropped and the rest are kept.
 */
package com.zalvarex.ads.config.parser;

import com.zalvarex.f.f.admob.AdMobConfig;
import com.zalvarex.f.f.facebook.FacebookConfig;
import com.zalvarex.f.f.inneractive.InneractiveConfig;
import com.zalvarex.f.f.millennial.MillennialConfig;
import com.zalvarex.f.f.amazon.AmazonConfig;
import com.zalvarex.ads.mopub.MoPubAdUnit;
import com.zalvarex.placement.model.AdResponse;
import com.zalvarex.placement.model.StandardAdPlacement;
import com.zalvarex.common.error.GeckoException;
import com.zalvarex.common.http.HttpResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigParser {

    /**
     * A JSONException from a required top-level field surfaces as GeckoException 3018, the same
     * code extractJson uses for an unparseable body.
     */
    public AdResponse<StandardAdPlacement> loadConfig(HttpResponse response) throws GeckoException {
        try {
            JSONObject json = extractJson(response);
            return parseConfig(json);
        } catch (JSONException e) {
            throw new GeckoException(3018);
        }
    }

    private AdResponse<StandardAdPlacement> parseConfig(JSONObject json) throws JSONException {
        AdResponse<StandardAdPlacement> adResponse = new AdResponse<StandardAdPlacement>();
        adResponse.setAnimateSwapping(json.optBoolean("animate_swapping"));
        // ttl and refresh_time are read in seconds and stored in milliseconds: a missing ttl gives
        // 1200 * 1000 = 1,200,000 and a missing refresh_time gives 60,000, while a missing
        // animate_swapping gives false.
        adResponse.setExpiry(json.optLong("ttl", 1200) * 1000);
        adResponse.setRefreshTime(json.optInt("refresh_time", 60) * 1000);

        parseAdUnits(json, adResponse.getItems());
        return adResponse;
    }

    private void parseAdUnits(JSONObject json, List<StandardAdPlacement> units) throws JSONException {
        // A missing or non-array ad_units throws here and fails the whole load, whereas errors
        // inside one unit are contained by parseAdUnit.
        JSONArray adUnits = json.getJSONArray("ad_units");
        for (int i = 0; i < adUnits.length(); i++) {
            JSONObject adUnit = adUnits.getJSONObject(i);
            StandardAdPlacement parsed = parseAdUnit(adUnit);
            if (parsed != null) {
                units.add(parsed);
            }
        }
    }

    /**
     * Catches every Exception, including the NullPointerException when params is absent and
     * optJSONObject returned null, then prints it and returns null so the loop skips just this
     * unit.
     */
    private StandardAdPlacement parseAdUnit(JSONObject json) {
        StandardAdPlacement adUnit = null;
        try {
            adUnit = parseNetworkUnit(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adUnit;
    }

    private StandardAdPlacement parseNetworkUnit(JSONObject json) throws JSONException {
        int networkId = json.getInt("network_ID");
        // Value unused; a missing ID still rejects the unit.
        json.getInt("ID");
        int priority = json.getInt("priority");
        int weight = json.getInt("weight");

        JSONObject params = json.optJSONObject("params");

        return createAdUnit(networkId, priority, weight, params);
    }

    private StandardAdPlacement createAdUnit(int networkId, int priority, int weight, JSONObject params) throws JSONException {
        // Only network IDs 1, 3, 4, 5, 9 and 10 build a unit, and 4 also needs params.tablet_ID;
        // any other ID returns null and is dropped without any log.
        switch (networkId) {
            case 1:
                return new AdMobConfig(priority, weight, params.getString("banner_ID"));
            case 3:
                return new AmazonConfig(priority, weight, params.getString("banner_ID"));
            case 4:
                return new MoPubAdUnit(priority, weight, params.getString("banner_ID"), params.getString("tablet_ID"));
            case 5:
                return new FacebookConfig(priority, weight, params.getString("banner_ID"));
            case 9:
                return new MillennialConfig(priority, weight, params.getString("banner_ID"));
            case 10:
                return new InneractiveConfig(priority, weight, params.getString("banner_ID"));
            default:
                return null;
        }
    }

    /**
     * Uses the response data as-is when it is already a JSONObject, otherwise parses the body
     * text.
     */
    public JSONObject extractJson(HttpResponse response) throws GeckoException {
        Object data = response.getData();
        JSONObject json;
        if (data instanceof JSONObject) json = (JSONObject) data;
        else try {
            json = new JSONObject(response.getBody());
        } catch (JSONException e) {
            throw new GeckoException(3018);
        }
        return json;
    }
}
