/*
 * Turns an error code into a localized message: local failures get one text showing the code,
 * portal codes 1 to 7 get their own strings, and any other portal code gets a general text with
 * the number.
 */
package com.velnorio.core.util;

import android.content.Context;

import com.comfort.me.R;

/**
 * The text shown for an error code of the app or the portal.
 */
public class ErrorMessages {

    public static String getMessage(Context context, int code, boolean isServerError) {
        // E.g. REQUEST_FAILED arrives as -1 and is formatted into error_request_failed.
        if (!isServerError) {
            // ApiServiceImpl: the request failed or its reply could not be read
            return context.getString(R.string.error_request_failed, code);
        }
        switch (code) {
            case 1:
                return context.getString(R.string.error_invalid_token);
            case 2:
                return context.getString(R.string.error_wrong_credentials);
            case 3:
                return context.getString(R.string.error_empty_username);
            case 4:
                return context.getString(R.string.error_empty_password);
            case 5:
                return context.getString(R.string.error_empty_gateway_id);
            case 6:
                return context.getString(R.string.error_unknown_gateway);
            case 7:
                return context.getString(R.string.error_gateway_taken);
            default:
                // E.g. code 9 or 0 from the portal is shown through error_general with that number
                // filled in.
                return context.getString(R.string.error_general, code);
        }
    }
}
