/*
 * Runs each portal call on a new background thread: a Request builds the URL and URL-encoded
 * parameters and calls HttpEngine, then call turns the parsed reply or the exception into one
 * callback posted to the main thread. A reply with status true goes to onSuccess, a refusal to
 * onError with the portal's code, and a failed request or unreadable reply to onError with
 * REQUEST_FAILED or REPLY_UNREADABLE and isServerError false.
 */
package com.velnorio.core.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.velnorio.api.ApiConfig;
import com.velnorio.api.ApiResponse;
import com.velnorio.api.HttpEngine;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each call through HttpEngine on a thread of its own and answers on the main thread.
 */
public class ApiServiceImpl implements ApiService {
    /**
     * onError codes when isServerError is false.
     */
    public static final int REQUEST_FAILED = -1;
    /**
     * Negative, so they cannot clash with the positive portal codes ErrorMessages lists.
     */
    public static final int REPLY_UNREADABLE = -2;

    /**
     * These Type objects tell HttpEngine the generic shape to parse; the one passed must match the
     * callback's T, since call casts the message unchecked.
     */
    private static final Type OBJECT_RESPONSE = new TypeToken<ApiResponse<JSONObject>>(){}.getType();
    private static final Type ARRAY_RESPONSE = new TypeToken<ApiResponse<JSONArray>>(){}.getType();

    /**
     * Bound to the main looper, so every callback runs on the main thread whatever thread sent the
     * request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private interface Request {
        ApiResponse<?> send() throws IOException, JSONException;
    }

    @Override
    public void login(final String username, final String password, ApiCallback<JSONObject> callback) {
        call(callback, new Request() {
            @Override
            public ApiResponse<?> send() throws IOException, JSONException {
                return HttpEngine.doPost(ApiConfig.baseUrl + "users/login",
                        params("username", username, "password", password), OBJECT_RESPONSE);
            }
        });
    }

    @Override
    public void checkUpdate(final String url, final String versionCode, ApiCallback<JSONObject> callback) {
        call(callback, new Request() {
            @Override
            public ApiResponse<?> send() throws IOException, JSONException {
                // checkUpdate takes its own base URL instead of ApiConfig.baseUrl and appends
                // "/app/version" to it.
                return HttpEngine.doGet(url + "/app/version", params("version_code", versionCode), OBJECT_RESPONSE);
            }
        });
    }

    @Override
    public void bindGateway(final String gatewayId, ApiCallback<JSONObject> callback) {
        call(callback, new Request() {
            @Override
            public ApiResponse<?> send() throws IOException, JSONException {
                // The token is read when the request is sent, not when bindGateway is called.
                return HttpEngine.doPost(ApiConfig.baseUrl + "wifi_boxes/bind",
                        params("token", ApiConfig.getToken(), "id", gatewayId), OBJECT_RESPONSE);
            }
        });
    }

    @Override
    public void getGateways(ApiCallback<JSONArray> callback) {
        call(callback, new Request() {
            @Override
            public ApiResponse<?> send() throws IOException, JSONException {
                return HttpEngine.doGet(ApiConfig.baseUrl + "wifi_boxes", params("token", ApiConfig.getToken()), ARRAY_RESPONSE);
            }
        });
    }

    /**
     * Keys and values in turn, the values URL-encoded, as HttpEngine sends them as given.
     */
    private static Map<String, String> params(String... keysAndValues) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Arguments pair up by index: ("token", t, "id", g) gives token=t then id=g, kept in that
        // order by LinkedHashMap; an odd count throws ArrayIndexOutOfBoundsException inside send,
        // which call reports as REPLY_UNREADABLE.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // E.g. "a b&c" becomes "a+b%26c".
            params.put(keysAndValues[i], URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        return params;
    }

    private <T> void call(final ApiCallback<T> callback, final Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // send runs on the background thread, so network I/O stays off the main
                    // thread.
                    final ApiResponse<?> response = request.send();
                    if (response == null) {
                        // HttpEngine gives null for an error reply with no body; turning that into
                        // a JSONException reports it as REPLY_UNREADABLE.
                        throw new JSONException("empty reply");
                    }
                    mainHandler.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            // Only an explicit true counts as success; false or a missing status
                            // goes to onError.
                            if (Boolean.TRUE.equals(response.getStatus())) {
                                callback.onSuccess((T) response.getMessage());
                            } else {
                                // For a refusal the message is the portal's text, which
                                // String.valueOf passes on; a null message becomes "null".
                                callback.onError(response.getErrorCode(), String.valueOf(response.getMessage()), true);
                            }
                        }
                    });
                } catch (IOException e) {
                    fail(callback, REQUEST_FAILED, e);
                } catch (JSONException | RuntimeException e) {
                    fail(callback, REPLY_UNREADABLE, e);
                }
            }
        }).start();
    }

    private void fail(final ApiCallback<?> callback, final int errorCode, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The exception's toString, its class name and message, becomes errorMsg.
                callback.onError(errorCode, e.toString(), false);
            }
        });
    }
}
