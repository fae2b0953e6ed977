/*
 * Receives the outcome of one ApiService request: either onSuccess with the reply's message or
 * onError.
 */
package com.velnorio.core.api;

/**
 * Answer to one ApiService call, delivered on the main thread.
 */
public interface ApiCallback<T> {
    /**
     * @param isServerError true when the portal refused (errorCode and errorMsg are its own),
     *                      false when the request failed or its reply could not be read
     */
    void onError(int errorCode, String errorMsg, boolean isServerError);

    /**
     * result is the reply's message, cast to T without a check.
     */
    void onSuccess(T result);
}
