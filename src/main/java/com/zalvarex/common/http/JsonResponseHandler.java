/*
 * Parses a response body as JSON and rejects the response when its "stat" field is not zero.
 */
package com.zalvarex.common.http;

import com.zalvarex.common.error.GeckoException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler implements ResponseHandler {

    @Override
    public void handle(HttpResponse response) throws GeckoException {
        try {
            Object cachedData = response.getData();
            JSONObject json;
            // Reuses a JSONObject already stored as the response data, and otherwise parses the
            // body and stores the result, so later readers share one parsed object.
            if (cachedData instanceof JSONObject) {
                json = (JSONObject) cachedData;
            } else {
                json = new JSONObject(response.getBody());
                response.setData(json);
            }
            final int statusCode = json.getInt("stat");
            // The non-zero stat becomes the GeckoException code; it is not a JSONException, so the
            // catch below lets it pass.
            if (statusCode != 0) {
                throw new GeckoException(statusCode);
            }
        } catch (JSONException e) {
            throw new GeckoException(3018);
        }
    }
}
