package com.renralix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PaymentNavigationPluginTest {
    private MainActivity activity;

    @Before
    public void launch() {
        activity = MainActivityTest.launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    private static IntentFilter installBrowser(String packageName, boolean enabled, boolean exported, String host) {
        var component = new ComponentName(packageName, packageName + ".BrowserActivity");
        var packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        var info = packageManager.addActivityIfNotPresent(component);
        info.enabled = enabled;
        info.exported = exported;
        var filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        if (host != null) filter.addDataAuthority(host, null);
        packageManager.addIntentFilterForActivity(component, filter);
        return filter;
    }

    private String open(String url) throws Exception {
        var message = new JSONObject().put("type", "message").put("callbackId", "7")
            .put("pluginId", "PaymentNavigation").put("methodName", "open")
            .put("options", new JSONObject().put("url", url));
        WebView webView = activity.getBridge().getWebView();
        var bridge = shadowOf(webView).getJavascriptInterface("androidBridge");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message.toString());
        for (var looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void openSendsASameOriginUrlToThePreferredBrowserAsACustomTab() throws Exception {
        installBrowser("com.android.browser", true, true, null);
        installBrowser("com.android.chrome", true, true, null);
        var firefox = new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.BrowserActivity");
        activity.getPackageManager().addPreferredActivity(
            installBrowser(firefox.getPackageName(), true, true, null), IntentFilter.MATCH_CATEGORY_SCHEME, null, firefox);
        var url = "https://localhost/pay?order=42";
        assertTrue(open(url).contains("\"success\":true"));
        var started = shadowOf(activity).getNextStartedActivity();
        assertEquals(firefox, started.getComponent());
        assertEquals(url, started.getDataString());
        assertTrue(started.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void openCountsOnlyEnabledExportedGenericBrowsersOfOtherApps() throws Exception {
        installBrowser("a.links", true, true, "*");
        installBrowser("b.disabled", false, true, null);
        installBrowser("c.unexported", true, false, null);
        installBrowser("com.renralix.client", true, true, null);
        installBrowser("z.browser", true, true, null);
        open("https://localhost/pay");
        assertEquals("z.browser", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void openRejectsOtherOriginsAndAPhoneWithoutBrowser() throws Exception {
        assertTrue(open("https://localhost.example/pay").contains("Browser URL must use the configured HTTPS app origin."));
        assertTrue(open("https://localhost/pay").contains("برای پرداخت، یک مرورگر روی گوشی نصب کنید."));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
