package com.renralix.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private long launchedAt;

    static ActivityController<MainActivity> launch(Intent intent) {
        // The device's installed WebView, which the bridge checks.
        var webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private MainActivity launch() {
        launchedAt = SystemClock.uptimeMillis();
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    private static Intent appLink(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    private static WebView webView(MainActivity activity) {
        return activity.getBridge().getWebView();
    }

    private ImageView logo(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        var launchScreen = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (ImageView) launchScreen.getChildAt(0);
    }

    private void idleUntil(long sinceLaunch) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(launchedAt + sinceLaunch - SystemClock.uptimeMillis()));
    }

    @Test
    public void launchScreenCoversTheWebViewUntilTheFirstPageEvent() {
        var activity = launch();
        var webView = webView(activity);
        assertEquals("https://localhost", shadowOf(webView).getLastLoadedUrl());
        var logo = logo(activity);
        assertEquals(R.drawable.launch_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.app_name), logo.getContentDescription());

        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, null, null);
        idleUntil(899);
        assertNotNull(logo.getParent().getParent());
        idleUntil(900 + 250); // then a 250 ms fade-out
        assertNull(logo.getParent().getParent());
    }

    @Test
    public void launchScreenGoesAfterEightSecondsWithoutAPageEvent() {
        var logo = logo(launch());
        idleUntil(7_999);
        assertNotNull(logo.getParent().getParent());
        idleUntil(8_000 + 250);
        assertNull(logo.getParent().getParent());
    }

    @Test
    public void coldStartLoadsOnlyASameOriginAppLink() {
        var link = "https://localhost/orders/42?paid=1";
        assertEquals(link, shadowOf(webView(launch(appLink(link)).get())).getLastLoadedUrl());
        var foreign = launch(appLink("https://attacker.example/orders/42")).get();
        assertEquals("https://localhost", shadowOf(webView(foreign)).getLastLoadedUrl());
    }

    @Test
    public void appLinkWhileRunningLoadsOnTheUiThread() {
        var controller = launch(new Intent(Intent.ACTION_MAIN));
        var link = "https://localhost/orders/42";
        controller.newIntent(appLink(link));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(link, shadowOf(webView(controller.get())).getLastLoadedUrl());
    }
}
