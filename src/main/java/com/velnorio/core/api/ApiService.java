package com.velnorio.core.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The portal's calls that the app makes.
 */
public interface ApiService {
    /**
     * Answers the user and the user's gateways ("user", "wifi_boxes").
     */
    void login(String username, String password, ApiCallback<JSONObject> callback);

    /**
     * Asks the portal at url whether a version newer than versionCode exists.
     */
    void checkUpdate(String url, String versionCode, ApiCallback<JSONObject> callback);

    /**
     * Binds a gateway to the signed-in user.
     */
    void bindGateway(String gatewayId, ApiCallback<JSONObject> callback);

    /**
     * The signed-in user's gateways, in the shape of login's "wifi_boxes".
     */
    void getGateways(ApiCallback<JSONArray> callback);
}
