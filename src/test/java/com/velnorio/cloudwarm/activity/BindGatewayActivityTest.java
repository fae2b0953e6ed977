/*
 * Exercises the screen for adding a gateway, signed in as the example account that holds none. An
 * empty, an unknown and an already held id are each refused with a toast. A valid id closes the
 * screen and opens either the gateway screen or a thermostat screen, depending on the boiler. The
 * drawer and its About entry are also checked. Each test starts its own stub and stops it
 * afterwards, and the stub keeps bindings in memory only, so a binding made in one test is gone in
 * the next.
 */
package com.velnorio.cloudwarm.activity;

import static com.velnorio.cloudwarm.TestPortal.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.comfort.me.R;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.TestPortal;
import com.velnorio.model.Gateway;
import com.velnorio.model.User;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import portal.PortalStub;

@RunWith(RobolectricTestRunner.class)
public class BindGatewayActivityTest {
    private PortalStub portal;
    private BindGatewayActivity bind;

    @Before
    public void signInAsAUserWithNoGateway() throws Exception {
        portal = TestPortal.start();
        // Signing in a user with no gateway is expected to lead to this screen. The test then
        // builds the screen directly; the signed-in user stays in MainApplication.
        assertEquals(BindGatewayActivity.class.getName(),
                TestPortal.signIn("anna", "termostato").getComponent().getClassName());
        bind = Robolectric.buildActivity(BindGatewayActivity.class).setup().get();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /**
     * Types an id and clicks add; any request runs off the main thread, so callers wait for its
     * result.
     */
    private void add(String gatewayId) {
        ((EditText) bind.findViewById(R.id.etGatewayId)).setText(gatewayId);
        bind.findViewById(R.id.btAddGateway).performClick();
    }

    private void assertOpens(String gatewayId, Class<?> screen) throws Exception {
        add(gatewayId);
        // The activity finishing is the sign of success; waitUntil pumps the looper until the
        // reply has been handled.
        waitUntil(bind::isFinishing);
        assertEquals(bind.getString(R.string.add_device_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        // The opened screen is also recorded as bottomActivity in the activityManagement
        // preferences.
        assertEquals(screen.getName(), bind.getSharedPreferences("activityManagement", Context.MODE_PRIVATE)
                .getString("bottomActivity", null));
    }

    @Test
    public void refusesAnEmptyAnUnknownAndATakenId() throws Exception {
        // An empty id is refused without a request, so the toast can be read straight away.
        add("");
        assertEquals(bind.getString(R.string.error_empty_gateway_id), ShadowToast.getTextOfLatestToast());
        // GW9999 is not in the example data, so the stub refuses it with code 6.
        add("GW9999");
        waitUntil(() -> bind.getString(R.string.error_unknown_gateway).equals(ShadowToast.getTextOfLatestToast()));
        // GW1001 already belongs to the other example account (see LoginActivityTest), so the stub
        // refuses it with code 7.
        add("GW1001");
        waitUntil(() -> bind.getString(R.string.error_gateway_taken).equals(ShadowToast.getTextOfLatestToast()));
        // None of the three refusals closes the screen.
        assertFalse(bind.isFinishing());
    }

    @Test
    public void bindsAGatewayWithAnOnlineBoilerAndOpensIt() throws Exception {
        assertOpens("GW2002", GatewayActivity.class);
    }

    @Test
    public void dropsTheGatewaysThatThePortalNoLongerLists() throws Exception {
        // Two gateways that the portal does not list are put into the user's list before binding.
        // Afterwards only one gateway is left, so the list is rebuilt from the portal's answer.
        User user = MainApplication.getInstance().getCurrentUser();
        for (String id : new String[] {"GW7001", "GW7002"}) {
            Gateway unbound = new Gateway();
            unbound.init(id, "10.0.0.70", "8080", "Unbound", true, "", "", "", "10001", "12");
            user.getGateways().add(unbound);
        }
        assertOpens("GW2002", GatewayActivity.class);
        assertEquals(1, user.getGateways().size());
    }

    @Test
    public void opensTheThermostatBehindAnOfflineBoiler() throws Exception {
        // GW3003's boiler is offline, and this test expects the app to open the thermostat screen
        // instead of the gateway screen.
        assertOpens("GW3003", Thermostat186Activity.class);
    }

    @Test
    public void theMenuItemTogglesTheDrawerWhoseAboutOpensAppInfo() {
        DrawerLayout drawer = (DrawerLayout) bind.findViewById(R.id.drawerLayout);
        // RoboMenuItem stands in for a tap on the add-gateway toolbar item, which here toggles the
        // right-hand drawer.
        bind.onOptionsItemSelected(new RoboMenuItem(R.id.muAddGateway));
        drawFrames(drawer, true);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        bind.onOptionsItemSelected(new RoboMenuItem(R.id.muAddGateway));
        // Closing is checked with isDrawerVisible, which stays true while any part of the drawer
        // is on screen, so the wait lasts until the slide ends.
        drawFrames(drawer, false);
        assertFalse(drawer.isDrawerVisible(Gravity.RIGHT));

        NavigationView navigation = (NavigationView) bind.findViewById(R.id.navigationView);
        // performIdentifierAction fires the navigation menu's listener just as a tap on About
        // would.
        navigation.getMenu().performIdentifierAction(R.id.menuAbout, 0);
        assertEquals(AppInfoActivity.class.getName(),
                shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The drawer moves only when drawn, which Robolectric does not do by itself.
     */
    private void drawFrames(DrawerLayout drawer, boolean untilOpen) {
        View decor = bind.getWindow().getDecorView();
        // A bitmap the size of the decor view gives each frame something to draw into; the drawing
        // is what drives the drawer's slide.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 120 frames of 16 ms, about two seconds of simulated time. The loop stops once
        // the drawer is fully open or, when closing, once none of it is visible.
        for (int frame = 0; frame < 120 && (untilOpen ? !drawer.isDrawerOpen(Gravity.RIGHT) : drawer.isDrawerVisible(Gravity.RIGHT)); frame++) {
            // Advancing the clock by one frame runs the animation steps due before the next draw.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }
}
