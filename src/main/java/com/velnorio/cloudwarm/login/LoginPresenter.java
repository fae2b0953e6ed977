/*
 * Runs sign-in for the login screen: an update check against the portal, then the login request,
 * then the rebuild of the user model and the saving of credentials. login stores the typed name
 * and password in fields, validates them and calls checkUpdate. The first successful reply fills
 * the app's version info and, unless an update is forced, points ApiConfig.baseUrl at the portal
 * and calls requestLogin, which reads those fields. requestLogin builds a new User, syncs its
 * gateways through updateGateways, and writes the user preferences that the delayed auto-login
 * task later reads to sign in without input.
 */
package com.velnorio.cloudwarm.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.comfort.me.R;
import com.velnorio.core.api.ApiCallback;
import com.velnorio.core.api.ApiService;
import com.velnorio.core.api.ApiServiceImpl;
import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.utils.PortraitFiles;
import com.velnorio.cloudwarm.views.LoginView;
import com.velnorio.model.Boiler;
import com.velnorio.model.Gateway;
import com.velnorio.model.Thermostat;
import com.velnorio.model.User;
import com.velnorio.model.noritz.NoritzBoiler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * presenter login
 */
public class LoginPresenter {

    /**
     * Receives every outcome: errors, forced update, success, and the form values that auto-login
     * fills in.
     */
    private LoginView view;

    /**
     * Created in scheduleAutoLogin on the calling thread's looper; null until then.
     */
    private Handler handler;

    /**
     * Reset by every login call and set by the first successful update reply, so a repeated
     * onSuccess cannot start a second login.
     */
    private boolean updateChecked = false;

    private ApiService api;
    /**
     * Filled by login and read later in requestLogin's callbacks; the password is also written to
     * the user preferences.
     */
    private String username;
    private String password;
    private MainApplication app;


    public LoginPresenter(LoginView loginView) {
        view = loginView;
        api = new ApiServiceImpl();
        app = MainApplication.getInstance();
    }

    private void requestLogin() {
        Log.d("检查所选服务器presenter-login", ApiConfig.baseUrl);
        api.login(username, password, new ApiCallback<JSONObject>() {
            @Override
            public void onError(int errorCode, String errorMsg, boolean isServerError) {
                Log.v("Error Code:", "" + errorCode);
                Log.v("Error Message", errorMsg);
                view.showLoginError(errorCode, isServerError);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // A fresh User replaces the app's user before parsing, so updateGateways below
                // works on this new user's lists, not the previous user's.
                User user = new User();
                MainApplication.getInstance().setUser(user);
                try {
                    // Any missing key in the reply throws JSONException and ends in the catch,
                    // which reports REPLY_UNREADABLE.
                    JSONObject userJSON = result.getJSONObject("user");
                    JSONArray userGatewaysJSONArray = result.getJSONArray("wifi_boxes");

                    user.setId(userJSON.getString("id"));
                    user.setUsername(userJSON.getString("userName"));
                    user.setEmail(userJSON.getString("email"));
                    user.setPhone(userJSON.getString("phone"));
                    user.setCountry(userJSON.getString("country"));
                    user.setProvince(userJSON.getString("province"));
                    user.setCity(userJSON.getString("city"));
                    user.setServerPortraitMD5(userJSON.getString("portrait_md5"));
                    user.setServerPortraitName(userJSON.getString("portrait_name"));
                    user.setLocalPortraitMD5(PortraitFiles.computeMd5(PortraitFiles.getPortraitFile(user.getId())));

                    File localPortraitFile = PortraitFiles.getPortraitFile(user.getId());
                    // The name is the file name before its first dot, so 42.png gives 42; with no
                    // local file it is empty.
                    String localPortraitName = localPortraitFile != null ? localPortraitFile.getName().split("\\.")[0] : "";

                    user.setLocalPortraitName(localPortraitName);
                    // The session token goes to ApiConfig as soon as it is read.
                    ApiConfig.setToken(userJSON.getString("token"));

                    updateGateways(user, userGatewaysJSONArray);

                    // commit is synchronous, so these keys, including keepSignedIn and the
                    // password, are stored before onLoginSuccess runs; autoLoginTask reads the
                    // same keys.
                    SharedPreferences userSharedPreferences = app.getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = userSharedPreferences.edit();
                    editor.putString("id", userJSON.getString("id"));
                    editor.putString("username", userJSON.getString("userName"));
                    editor.putString("email", userJSON.getString("email"));
                    editor.putBoolean("keepSignedIn", view.isKeepSignedIn());
                    editor.putString("token", userJSON.getString("token"));
                    editor.putString("password", password);
                    editor.commit();

                    app.setUser(user);
                    view.onLoginSuccess();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The half-parsed user is dropped, so nothing later sees partial data.
                    app.setUser(null);
                    view.showLoginError(ApiServiceImpl.REPLY_UNREADABLE, false);
                }
            }
        });
    }


    /**
     * Brings the user's gateways, with their thermostats and boilers, in line with the portal's
     * "wifi_boxes", as sign-in and AddGatewayPresenter.loadGateways read them.
     */
    public static void updateGateways(User user, JSONArray userGatewaysJSONArray) throws JSONException {
        // Existing Gateway and Thermostat objects are matched by id and re-initialised in place,
        // so references held elsewhere stay valid. Unknown ids are appended, and local entries
        // missing from the reply are removed at the end.
        List<Gateway> userGateways = user.getGateways();
        JSONArray userGatewayThermostatsJSONArray;
        JSONObject boilerJSON;
        Boiler boiler;

        for (int i = 0; i < userGatewaysJSONArray.length(); i++) {
            JSONObject gatewayJSON = userGatewaysJSONArray.getJSONObject(i);
            Gateway gateway = user.getGateway(gatewayJSON.getString("id"));

            // No portrait file gives an empty local name; otherwise the name is the part before
            // the first dot.
            File localGatewayPortraitFile = PortraitFiles.getPortraitFile(gatewayJSON.getString("id"));

            String localGatewayPortraitName = localGatewayPortraitFile != null ? localGatewayPortraitFile.getName().split("\\.")[0] : "";

            if (gateway != null) {
                // online counts as true only for the exact string "1"; any other value means
                // offline.
                gateway.init(gatewayJSON.getString("id"),
                        gatewayJSON.getString("host"),
                        gatewayJSON.getString("port"),
                        gatewayJSON.getString("name"),
                        gatewayJSON.getString("online").equals("1"),
                        gatewayJSON.getString("image_md5"),
                        gatewayJSON.getString("image_name"),
                        localGatewayPortraitName,
                        gatewayJSON.getString("project_code"),
                        gatewayJSON.getString("version_code"));
            } else {
                gateway = new Gateway();
                gateway.init(gatewayJSON.getString("id"),
                        gatewayJSON.getString("host"),
                        gatewayJSON.getString("port"),
                        gatewayJSON.getString("name"),
                        gatewayJSON.getString("online").equals("1"),
                        gatewayJSON.getString("image_md5"),
                        gatewayJSON.getString("image_name"),
                        localGatewayPortraitName,
                        gatewayJSON.getString("project_code"),
                        gatewayJSON.getString("version_code"));

                userGateways.add(gateway);
            }
            userGatewayThermostatsJSONArray = gatewayJSON.getJSONArray("thermostats");
            List<Thermostat> userGatewaysThermostats = gateway.getThermostats();
            for (int j = 0; j < userGatewayThermostatsJSONArray.length(); j++) {
                JSONObject thermostatJSON = userGatewayThermostatsJSONArray.getJSONObject(j);
                Thermostat thermostat = gateway.getThermostat(thermostatJSON.getString("id"));
                if (thermostat != null) {
                    thermostat.init(thermostatJSON.getString("id"), thermostatJSON.getString("online").equals("1"), thermostatJSON.getString("model"), thermostatJSON.getString("name"));
                } else {
                    thermostat = new Thermostat();
                    thermostat.init(thermostatJSON.getString("id"), thermostatJSON.getString("online").equals("1"), thermostatJSON.getString("model"), thermostatJSON.getString("name"));
                    userGatewaysThermostats.add(thermostat);
                }
            }
            // Removal walks a copy, so deleting from the live list does not break the iteration.
            // Example: local A, B, C and reply A, C. For B, j=0 sees A, and j=1 sees C at the last
            // index, so B is removed; A and C break out early.
            for (Thermostat thermostat : new ArrayList<Thermostat>(userGatewaysThermostats)) {
                for (int j = 0; j < userGatewayThermostatsJSONArray.length(); j++) {
                    JSONObject thermostatJSON = userGatewayThermostatsJSONArray.getJSONObject(j);
                    if (thermostatJSON.getString("id").equals(thermostat.getDeviceId()))
                        break;
                    if (j == userGatewayThermostatsJSONArray.length() - 1) {
                        userGatewaysThermostats.remove(thermostat);
                    }
                }
            }

            boilerJSON = gatewayJSON.getJSONObject("boiler");
            boiler = gateway.getBoiler();

            // 在读取服务器端数据时，判断所添加网关的project code
            if (gateway.getProjectCode().equals("15604") && !(boiler instanceof NoritzBoiler)) {
                boiler = new NoritzBoiler();
                gateway.setBoiler(boiler);
            }

            // Only the online state and the model are copied from the reply's boiler object.
            boiler.setIsOnline(boilerJSON.getString("online").equals("1"));
            boiler.setModel(boilerJSON.getString("model"));
        }
        // The same removal pass for gateways runs after all updates, so gateways added above are
        // found in the reply and kept.
        for (Gateway gateway : new ArrayList<Gateway>(userGateways)) {
            for (int i = 0; i < userGatewaysJSONArray.length(); i++) {
                JSONObject gatewayJSON = userGatewaysJSONArray.getJSONObject(i);
                if (gatewayJSON.getString("id").equals(gateway.getDeviceId()))
                    break;
                if (i == userGatewaysJSONArray.length() - 1) {
                    userGateways.remove(gateway);
                }
            }
        }
    }

    /**
     * Each call resets updateChecked and stores the given credentials before any validation.
     */
    public void login(String username, String password) {
        updateChecked = false;
        this.username = username;
        this.password = password;
        // An empty name reports code 3 and an empty password code 4, both flagged as server
        // errors, and nothing is sent.
        if (TextUtils.isEmpty(username)) {
            view.showLoginError(3, true);
        } else if (TextUtils.isEmpty(password)) {
            view.showLoginError(4, true);
        } else {
            // The installed version code is sent to the portal as a string.
            final String versionCode = String.valueOf(app.getVersionInfo().getVersionCode());
            api.checkUpdate(ApiConfig.portalUrl(), versionCode,
                    new ApiCallback<JSONObject>() {
                        @Override
                        public void onError(int errorCode, String errorMsg, boolean isServerError) {
                            Log.d("测速失败", "ErrorCode:" + errorCode + ",Msg:" + errorMsg);
                            // A failed check ends the attempt, and the login request is not sent.
                            view.showLoginError(errorCode, isServerError);
                        }

                        @Override
                        public void onSuccess(JSONObject response) {
                            // only the first response after a login attempt is handled
                            if (!updateChecked) {
                                updateChecked = true;
                                // A JSONException is swallowed: fields set before the failing key
                                // keep their new values, the rest keep earlier ones, and the flow
                                // goes on to the forced-update test.
                                try {
                                    app.getVersionInfo().setExistNewVersion(response.getInt("exist") == 1);
                                    app.getVersionInfo().setForcedUpdate(response.getInt("forced") == 1);
                                    app.getVersionInfo().setNewVersionCode(response.getInt("version_code"));
                                    app.getVersionInfo().setNewVersionName(response.getString("version_name"));
                                    // The mainland URL is the default and is replaced by the
                                    // international one for other builds; AppInfoActivity later
                                    // opens whichever is stored.
                                    String downloadURL = response.getString("download_url_mainland");
                                    if (!app.getVersionInfo().isMainlandVersion()) {
                                        downloadURL = response.getString("download_url_international");
                                    }
                                    app.getVersionInfo().setDownloadURL(downloadURL);
                                    String languageFormat = app.getResources().getString(R.string.app_language);
                                    // The update notes are picked from "content" by the
                                    // app_language string, so each language reads its own text.
                                    String content = response.getJSONObject("content").getString(languageFormat);
                                    app.getVersionInfo().setUpdateContent(content);
                                } catch (JSONException e) {
                                }
                                // A forced update ends here with onForcedUpdate, and no login is
                                // sent.
                                if (app.getVersionInfo().isForcedUpdate()) {
                                    view.onForcedUpdate();
                                } else {
                                    // Login requests go to the portal address with a trailing
                                    // slash added.
                                    ApiConfig.baseUrl = ApiConfig.portalUrl() + "/";
                                    Log.d("准备连接", "欧洲服务器");
                                    requestLogin();
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Must be called on a thread with a Looper, as the Handler binds to it. The attempt waits 2000
     * ms and the method always returns true. Each call posts another run.
     */
    public boolean scheduleAutoLogin() {
        handler = new Handler();
        handler.postDelayed(autoLoginTask, 2000);
        return true;
    }

    private Runnable autoLoginTask = new Runnable() {
        @Override
        public void run() {
            // Reads the keys that requestLogin saved; with nothing saved, keepSignedIn defaults to
            // false and the form is shown.
            SharedPreferences userSharedPreferences = app.getSharedPreferences("user", Context.MODE_PRIVATE);
            String username = userSharedPreferences.getString("username", "");
            String password = userSharedPreferences.getString("password", "");
            boolean keepSignedIn = userSharedPreferences.getBoolean("keepSignedIn", false);
            // The saved values go into the form first, then login runs the same checks and update
            // check as a manual attempt.
            if (keepSignedIn) {
                view.setUsername(username);
                view.setPassword(password);
                view.setKeepSignedIn(true);
                login(username, password);
            } else {
                view.showLoginForm();
            }
        }
    };
}
