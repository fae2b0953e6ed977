/*
 * Mediates between the bind-gateway screen and the portal. addGateway checks the id and asks the
 * portal to bind it; loadGateways fetches the user's gateways, stores them on the current user
 * through LoginPresenter.updateGateways, then lets the view move on. Every failure goes to
 * showErrorAndDismiss, and the callbacks arrive on the main thread.
 */
package com.velnorio.cloudwarm.login;

import android.text.TextUtils;

import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.views.AddGatewayView;
import com.velnorio.core.api.ApiCallback;
import com.velnorio.core.api.ApiService;
import com.velnorio.core.api.ApiServiceImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * presenter add gateway
 */
public class AddGatewayPresenter {

    private AddGatewayView view;

    private ApiService api;

    public AddGatewayPresenter(AddGatewayView addGatewayView) {
        view = addGatewayView;
        api = new ApiServiceImpl();
    }

    public void addGateway(String gatewayId) {
        if (TextUtils.isEmpty(gatewayId)) {
            // An empty or null id is refused before any request, reusing the portal's code 5 with
            // isServerError true so ErrorMessages shows the empty-gateway-id text.
            view.showErrorAndDismiss(5, true);
            return;
        }
        api.bindGateway(gatewayId, new ApiCallback<JSONObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, boolean isServerError) {
                view.showErrorAndDismiss(errorCode, isServerError);
            }

            @Override
            public void onSuccess(JSONObject result) {
                view.onAddGatewaySuccess();
            }
        });
    }

    public void loadGateways() {
        api.getGateways(new ApiCallback<JSONArray>() {
            @Override
            public void onError(int errorCode, String errorMsg, boolean isServerError) {
                view.showErrorAndDismiss(errorCode, isServerError);
            }

            @Override
            public void onSuccess(JSONArray result) {
                try {
                    // Needs a signed-in user in MainApplication.
                    LoginPresenter.updateGateways(MainApplication.getInstance().getCurrentUser(), result);
                } catch (JSONException e) {
                    // Gateways that cannot be read are reported like any other unreadable reply,
                    // with REPLY_UNREADABLE and isServerError false.
                    view.showErrorAndDismiss(ApiServiceImpl.REPLY_UNREADABLE, false);
                    return;
                }
                // Reached only after the gateways were stored, so the next screen sees them.
                view.openNextScreen();
            }
        });
    }
}
