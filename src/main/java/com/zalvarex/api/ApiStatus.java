package com.zalvarex.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response status received in API calls
 */
public class ApiStatus {

    protected int minVersion;
    protected int status = 8008;

    public static final int STATUS_OK = 0;
    public static final int STATUS_NOT_LOGGED_IN = 7002;
    public static final int STATUS_NO_CONNECTION = 7004;
    public static final int STATUS_ERROR = 3018;
    public static final int STATUS_UPDATE_REQUIRED = 1001;
    public static final int STATUS_MAINTENANCE = 8006;
    public static final int STATUS_BLOCKED = 7990;
    public static final int STATUS_OUTDATED = 8010;

    /**
     * Normally ApiStatus will be built from a JSON string
     */
    public ApiStatus(){
        /* no-op */
    }

    public ApiStatus(String json) {
        parse(json);
    }

    /**
     * Populate the ApiStatus info from a JSON string
     */
    public final void parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            parseJson(jsonObject);
        } catch (Exception e) {
            setErrorStatus();
        }
    }

    protected void parseJson(JSONObject jsonObject) throws JSONException {
        status = jsonObject.getInt("stat");
        if (isUpdateRequired()) {
            minVersion = jsonObject.optInt("min_version");
        }
    }

    /**
     * @return the status code of the response
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return true if the status code is OK (stat:0)
     */
    public boolean isOk() {
        return status == STATUS_OK;
    }

    public boolean isUpdateRequired() {
        return status == STATUS_UPDATE_REQUIRED;
    }

    public void setErrorStatus() {
        status = STATUS_ERROR;
    }

    public void setMaintenance() {
        status = STATUS_MAINTENANCE;
    }

    public void setNoNetwork() {
        status = STATUS_NO_CONNECTION;
    }

    public boolean isMaintenance() {
        return status == STATUS_MAINTENANCE;
    }

    public boolean isBlocked() {
        return status == STATUS_BLOCKED;
    }

    /**
     * @return true if the status is not logged in
     */
    public boolean isNotLogged() {
        return status == STATUS_NOT_LOGGED_IN;
    }

    public boolean isNoNetwork() {
        return status == STATUS_NO_CONNECTION;
    }

    public boolean isOutdated() {
        return status == STATUS_OUTDATED;
    }
}
