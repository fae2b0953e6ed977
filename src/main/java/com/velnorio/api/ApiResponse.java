/*
 * Carries one decoded portal reply. Gson fills the fields by name, with error_code mapped onto
 * errorCode, and ApiServiceImpl tests status to hand message to onSuccess or onError.
 */
package com.velnorio.api;

import com.google.gson.annotations.SerializedName;

/**
 * One reply of the portal: {"status": ..., "message": ..., "error_code": ...}. message is the
 * payload when status is true, else the portal's text.
 */
public class ApiResponse<T> {
    /**
     * Boolean rather than boolean, so a reply without "status" leaves null, which ApiServiceImpl
     * treats as a refusal.
     */
    private Boolean status;
    private T message;
    @SerializedName("error_code")
    private int errorCode;

    public ApiResponse(Boolean status, T message, int errorCode) {
        this.status = status;
        this.message = message;
        this.errorCode = errorCode;
    }

    public Boolean getStatus() {
        return status;
    }

    public T getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
