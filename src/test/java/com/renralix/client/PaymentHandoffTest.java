package com.renralix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PaymentHandoffTest {
    private static final String SERVER = "https://localhost";

    @Test
    public void acceptsHttpsOnTheServersHostAtPort443() {
        assertEquals("https://localhost/pay?id=7", PaymentHandoff.createUrl(SERVER, "https://localhost/pay?id=7"));
        assertEquals("https://localhost:443/pay", PaymentHandoff.createUrl(SERVER, "https://localhost:443/pay"));
        assertEquals("https://localhost/pay", PaymentHandoff.createUrl("https://localhost:443", "https://localhost/pay"));
    }

    @Test
    public void refusesOtherOriginsAndUserInfo() {
        assertNull(PaymentHandoff.createUrl(SERVER, "http://localhost/pay"));
        assertNull(PaymentHandoff.createUrl(SERVER, "https://other.example/pay"));
        assertNull(PaymentHandoff.createUrl(SERVER, "https://localhost:8443/pay"));
        assertNull(PaymentHandoff.createUrl(SERVER, "https://user:secret@localhost/pay"));
        assertNull(PaymentHandoff.createUrl("http://localhost", "https://localhost/pay"));
    }

    @Test
    public void refusesCapacitorPathsEvenThroughDotDot() {
        assertNull(PaymentHandoff.createUrl(SERVER, "https://localhost/_capacitor_file_/data/x"));
        assertNull(PaymentHandoff.createUrl(SERVER, "https://localhost/pay/../_capacitor_file_/data/x"));
        assertNull(PaymentHandoff.createUrl(SERVER, "https://localhost/../../_capacitor_file_/data/x"));
    }

    @Test
    public void refusesMalformedAndMissingUrls() {
        assertNull(PaymentHandoff.createUrl(SERVER, "https://localhost/a b"));
        assertNull(PaymentHandoff.createUrl(null, "https://localhost/pay"));
        assertNull(PaymentHandoff.createUrl(SERVER, null));
    }
}
