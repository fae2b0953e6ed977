/*
 * Gives LoginPresenter what it needs from the sign-in screen: reading and setting the credentials
 * and the keep-signed-in choice, and showing the outcome of a sign-in.
 */
package com.velnorio.cloudwarm.views;

/**
 * The login screen, as LoginPresenter drives it.
 */
public interface LoginView {
    void showLoginForm();

    void showLoginError(int errorCode, boolean isServerError);

    void onLoginSuccess();

    void onForcedUpdate();

    boolean isKeepSignedIn();

    void setKeepSignedIn(boolean keepSignedIn);

    void setUsername(String username);

    void setPassword(String password);
}
