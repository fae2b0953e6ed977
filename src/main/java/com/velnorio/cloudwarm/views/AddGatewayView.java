/*
 * Lets AddGatewayPresenter report errors and success and move the user on, leaving how that looks
 * to the implementing activity.
 */
package com.velnorio.cloudwarm.views;

/**
 * The screen that binds a gateway, as AddGatewayPresenter drives it.
 */
public interface AddGatewayView {
    void showErrorAndDismiss(int errorCode, boolean isServerError);

    void showError(int errorCode, boolean isServerError);

    void onAddGatewaySuccess();

    void openNextScreen();
}
