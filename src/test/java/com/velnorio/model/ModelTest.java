/*
 * Plain JUnit checks on the model classes, run without Robolectric. They cover Boiler's limit
 * setters, the clamping of its targets and its serialization. They also cover User's gateway
 * lookup by position and by id, and its rule that a location needs all three parts.
 */
package com.velnorio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class ModelTest {

    @Test
    public void boilerLimitSettersKeepOnlyReadableNumbers() {
        Boiler boiler = new Boiler();
        // After these four calls the getters give 60, 30, 80 and 30: the readable but high 255
        // comes out as 60, as do the three unreadable inputs as the others.
        boiler.setDHWMaxValue("255");
        boiler.setDHWMinValue("abc");
        boiler.setMaxHeatingTempUpLimit("");
        boiler.setMaxHeatingTempLowLimit(null);
        assertEquals(60, boiler.getDHWMaxValue());
        assertEquals(30, boiler.getDHWMinValue());
        assertEquals(80, boiler.getMaxHeatingTempUpLimit());
        assertEquals(30, boiler.getMaxHeatingTempLowLimit());

        boiler.setDHWMaxValue("65");
        boiler.setDHWMinValue("35");
        boiler.setMaxHeatingTempUpLimit("85");
        // 20 is readable, yet the low limit stays 30, so a readable value can still be refused;
        // 65, 35 and 85 are taken as given.
        boiler.setMaxHeatingTempLowLimit("20");
        assertEquals(65, boiler.getDHWMaxValue());
        assertEquals(35, boiler.getDHWMinValue());
        assertEquals(85, boiler.getMaxHeatingTempUpLimit());
        assertEquals(30, boiler.getMaxHeatingTempLowLimit());
    }

    @Test
    public void boilerSurvivesSerialization() throws Exception {
        Boiler boiler = new Boiler();
        // Error code 4 is set so that the copy shows a non-default field surviving the round trip.
        boiler.setError(true, false, 4);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(boiler);
        Boiler copy = (Boiler) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(4, copy.getErrorCode());
    }

    @Test
    public void boilerTargetsAreClampedToTheLimits() {
        Boiler boiler = new Boiler();
        // Each pair is the value stored and the value read back. 75 is read as 60 and 20 as 30,
        // the limits from the test above, while 45 lies between them and is kept.
        int[][] storedAndRead = {{75, 60}, {20, 30}, {45, 45}};
        for (int[] dhw : storedAndRead) {
            boiler.setDhwTargetTemperature(dhw[0]);
            assertEquals(dhw[1], boiler.getDhwTargetTemperature());
        }
        // Heating is clamped to 30–80 the same way: 90 gives 80, 25 gives 30, and 55 is kept.
        int[][] heating = {{90, 80}, {25, 30}, {55, 55}};
        for (int[] target : heating) {
            boiler.setMaxHeatingTargetTemperature(target[0]);
            assertEquals(target[1], boiler.getMaxHeatingTargetTemperature());
        }
    }

    @Test
    public void userFindsGatewaysByPositionAndId() {
        User user = new User();
        // A position with no gateway still gives a non-null object, unlike an unknown id, which
        // gives null.
        assertNotNull(user.getGateway(0));
        Gateway gateway = new Gateway();
        gateway.init("GW1", "host", "80", "Casa", true, "", "", "", "1", "1");
        user.getGateways().add(gateway);
        assertEquals(gateway, user.getGateway(0));
        // Position 1 is past the single real gateway and is still non-null.
        assertNotNull(user.getGateway(1));
        assertEquals(gateway, user.getGateway("GW1"));
        assertNull(user.getGateway("GW2"));
        // With a null list, lookup by id gives null instead of throwing.
        user.setGateways(null);
        assertNull(user.getGateway("GW1"));
    }

    @Test
    public void userLocationNeedsAllThreeParts() {
        User user = new User();
        assertEquals("", user.getLocation("en"));
        user.setCountry("A");
        user.setProvince("B");
        user.setCity("C");
        // zh joins country, province and city with no spaces; en gives them in reverse order,
        // separated by spaces.
        assertEquals("ABC", user.getLocation("zh"));
        assertEquals("C B A", user.getLocation("en"));
        // The literal text null counts as a missing part.
        user.setProvince("null");
        assertEquals("", user.getLocation("en"));
    }
}
