/*
 * Holds the app-wide connection settings: the portal address, a base URL built from it, and the
 * signed-in user's token. baseUrl is computed once when the class loads, so setting portal.url
 * afterwards does not change it.
 */
package com.velnorio.api;

/**
 * Where the portal is, and the token of the signed-in user.
 */
public class ApiConfig {
    /**
     * The portal's address, without a trailing "/": the Java system property portal.url.
     */
    public static String portalUrl() {
        return System.getProperty("portal.url", "https://www.thermo-portal.example");
    }

    /**
     * Ends with "/", so that a path can be appended directly.
     */
    public static String baseUrl = portalUrl() + "/";

    /**
     * One token for the whole process, null until setToken; ApiServiceImpl reads it afresh each
     * time it sends a gateway request.
     */
    private static String token;

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        ApiConfig.token = token;
    }
}
