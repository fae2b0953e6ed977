/*
 * Covers the login screen against the portal stub. The form appears after a two-second delay, and
 * blank fields or a wrong password are refused. A failed update check and an unreadable sign-in
 * reply show the same error. A good sign-in builds and saves the user, a saved kept-signed-in
 * account signs in by itself, and a forced update leads to the about screen instead. Every test
 * starts its own stub, which the @After method stops, so each test must assign portal before
 * anything else can fail.
 */
package com.velnorio.cloudwarm.activity;

import static com.velnorio.cloudwarm.TestPortal.signIn;
import static com.velnorio.cloudwarm.TestPortal.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.comfort.me.R;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.TestPortal;
import com.velnorio.core.api.ApiServiceImpl;
import com.velnorio.model.Gateway;
import com.velnorio.model.User;
import com.velnorio.model.noritz.NoritzBoiler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PortalStub portal;

    @After
    public void stopPortal() {
        portal.stop();
    }

    private static String text(int id) {
        // Strings are read through the application, so a text is available even before any
        // activity exists.
        return MainApplication.getInstance().getString(id);
    }

    @Test
    public void showsTheFormAfterTwoSeconds() throws Exception {
        portal = TestPortal.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View form = login.findViewById(R.id.llLoginForm);
        // The form starts hidden and is shown by a delayed task, so only moving the looper's clock
        // 2000 ms forward reveals it.
        assertEquals(View.GONE, form.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, form.getVisibility());
    }

    @Test
    public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
        portal = TestPortal.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.btLogin);
        // With both fields empty the username is checked first, and no request is sent, so the
        // toast is already there.
        button.performClick();
        assertEquals(text(R.string.error_empty_username), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etUsername)).setText("mario");
        button.performClick();
        assertEquals(text(R.string.error_empty_password), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
        // With both fields filled the request goes to the stub, which refuses the pair with code
        // 2; the toast comes from another thread's reply, hence the wait.
        button.performClick();
        waitUntil(() -> text(R.string.error_wrong_credentials).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the form stays visible and no user is set.
        assertEquals(View.VISIBLE, login.findViewById(R.id.llLoginForm).getVisibility());
        assertNull(MainApplication.getInstance().getCurrentUser());
    }

    @Test
    public void showsAFailedUpdateCheckAndAnUnreadableSignInReply() throws Exception {
        // Dropping the phone field, together with its trailing comma so the JSON stays valid,
        // makes the sign-in reply one the app reports as unreadable.
        portal = TestPortal.start("\"phone\": \"+39 02 0000001\", ", "");
        // The expected toast is the request-failed text formatted with the REPLY_UNREADABLE code.
        String unreadable = MainApplication.getInstance().getString(R.string.error_request_failed, ApiServiceImpl.REPLY_UNREADABLE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("mario");
        ((EditText) login.findViewById(R.id.etPassword)).setText("caldaia");
        // Only portal.url is changed, while ApiConfig.baseUrl still holds the stub's address. The
        // first click's update check then hits a path that no context of the stub matches, and it
        // gets the JDK server's 404 page instead of JSON.
        System.setProperty("portal.url", portal.url() + "/nothing-here");
        login.findViewById(R.id.btLogin).performClick();
        waitUntil(() -> unreadable.equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the wait below sees the second toast, not the first one with the same text.
        ShadowToast.reset();
        // With the right address the update check succeeds, and this time the sign-in reply
        // without the phone is what gets reported.
        System.setProperty("portal.url", portal.url());
        login.findViewById(R.id.btLogin).performClick();
        waitUntil(() -> unreadable.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MainApplication.getInstance().getCurrentUser());
    }

    @Test
    public void signsInBuildsTheUserAndSavesIt() throws Exception {
        portal = TestPortal.start();
        // The file is written before the sign-in so the user built from the reply can report the
        // local portrait's name and digest.
        File portrait = new File(MainApplication.getInstance().getFilesDir(), "portraits/101/face.jpg");
        portrait.getParentFile().mkdirs();
        Files.write(portrait.toPath(), "jpeg".getBytes(StandardCharsets.UTF_8));

        Intent next = signIn("mario", "caldaia");

        assertEquals(GatewayListActivity.class.getName(), next.getComponent().getClassName());
        User user = MainApplication.getInstance().getCurrentUser();
        assertEquals("Milano MI Italia", user.getLocation("it"));
        assertEquals("face", user.getLocalPortraitName());
        // The expected digest is the value getLocalPortraitMD5 gives for the bytes written above.
        assertEquals("ab4f3ccba74857c5f2ba0d5b7dbf65e1", user.getLocalPortraitMD5());
        // The example data lists one gateway for this account: GW1001, with an online boiler of
        // the subclass and model checked below, and two thermostats.
        assertEquals(1, user.getGateways().size());
        Gateway gateway = user.getGateway("GW1001");
        assertTrue(gateway.getBoiler() instanceof NoritzBoiler);
        assertTrue(gateway.getBoiler().isOnline());
        assertEquals("N-300", gateway.getBoiler().getModel());
        assertEquals(2, gateway.getThermostats().size());
        assertEquals("2", gateway.getThermostat("TH2").getModel());
        SharedPreferences saved = MainApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("mario", saved.getString("username", null));
        assertEquals("caldaia", saved.getString("password", null));
        // signIn never touches the keep-signed-in option; the default of true in the read makes a
        // missing key fail this check.
        assertFalse(saved.getBoolean("keepSignedIn", true));
    }

    @Test
    public void signsInByItselfWhenKeptSignedIn() throws Exception {
        portal = TestPortal.start();
        // commit writes the saved account and the keepSignedIn flag synchronously, before the
        // activity reads them.
        MainApplication.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("username", "anna").putString("password", "termostato")
                .putBoolean("keepSignedIn", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Moves past the 2000 ms delay, after which the automatic sign-in runs with the saved
        // account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitUntil(login::isFinishing);
        // This account has no gateway, so the next screen is the one for binding one.
        assertEquals(BindGatewayActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("anna", MainApplication.getInstance().getCurrentUser().getUsername());
    }

    @Test
    public void aForcedUpdateShowsTheUpdateInsteadOfSigningIn() throws Exception {
        // current_code goes to 3 and minimum_code to 2, so the stub sets both exist and forced for
        // any installed code below 2.
        portal = TestPortal.start("\"current_code\": 1", "\"current_code\": 3", "\"minimum_code\": 1", "\"minimum_code\": 2");
        Intent next = signIn("mario", "caldaia");
        assertEquals(AppInfoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MainApplication.getInstance().getVersionInfo().isExistNewVersion());
        // The forced update stops the sign-in before any user is set.
        assertNull(MainApplication.getInstance().getCurrentUser());
    }
}
