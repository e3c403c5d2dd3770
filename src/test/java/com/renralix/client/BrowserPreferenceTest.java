package com.renralix.client;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class BrowserPreferenceTest {
    private static final String CHROME = "com.android.chrome";

    @Test
    public void dropsDuplicatesAndSortsAlphabetically() {
        assertEquals(List.of("a.browser", "b.browser"),
            BrowserPreference.orderedPackages(List.of("b.browser", "a.browser", "b.browser"), null));
    }

    @Test
    public void putsChromeFirstButTheSystemDefaultBeforeIt() {
        assertEquals(List.of(CHROME, "a.browser", "z.browser"),
            BrowserPreference.orderedPackages(List.of("z.browser", CHROME, "a.browser"), "absent.browser"));
        assertEquals(List.of("z.browser", CHROME, "a.browser"),
            BrowserPreference.orderedPackages(List.of("a.browser", CHROME, "z.browser"), "z.browser"));
        assertEquals(List.of("b.browser", "a.browser"),
            BrowserPreference.orderedPackages(List.of("a.browser", "b.browser"), "b.browser"));
    }
}
