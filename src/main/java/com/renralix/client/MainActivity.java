/*
 * Covers the Capacitor web view with a white logo overlay from launch until its first page load,
 * page error or HTTP error, for at least 900 ms and at most about 8 s. Each of those events calls
 * scheduleDismiss, which swaps the 8 s fallback timer for a shorter one that runs
 * dismissLaunchScreen. A launching VIEW intent is checked by PaymentHandoff and loaded in the web
 * view.
 */
package com.renralix.client;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.WebViewListener;

public class MainActivity extends BridgeActivity {
    private static final long MIN_LAUNCH_DURATION_MS = 900;
    private static final long MAX_LAUNCH_DURATION_MS = 8_000;

    private final Runnable dismissLaunch = this::dismissLaunchScreen;
    private FrameLayout launchScreen;
    private long launchStartedAt;
    private boolean dismissScheduled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen must be installed and the plugin registered before super.onCreate,
        // which builds the Capacitor bridge.
        var splashScreen = SplashScreen.installSplashScreen(this);
        registerPlugin(PaymentNavigationPlugin.class);
        super.onCreate(savedInstanceState);
        // Without a bridge there is no web view to cover, so no overlay or timers are set up.
        if (bridge == null) return;

        showLaunchScreen();
        // Removes the system splash without an exit animation, leaving the custom overlay as the
        // visible launch screen.
        splashScreen.setOnExitAnimationListener(SplashScreenViewProvider::remove);
        bridge.addWebViewListener(new WebViewListener() {
            @Override
            public void onPageLoaded(WebView webView) {
                scheduleDismiss();
            }

            @Override
            public void onReceivedError(WebView webView) {
                scheduleDismiss();
            }

            @Override
            public void onReceivedHttpError(WebView webView) {
                scheduleDismiss();
            }
        });

        var appLinkIntent = getIntent();
        if (Intent.ACTION_VIEW.equals(appLinkIntent.getAction()) && appLinkIntent.getData() != null) {
            var safeUrl = PaymentHandoff.createUrl(bridge.getServerUrl(), appLinkIntent.getData().toString());
            if (safeUrl != null) {
                bridge.getWebView().loadUrl(safeUrl);
            }
        }
        // Fallback dismissal if no web view event arrives; scheduleDismiss cancels it and posts
        // its own delay.
        launchScreen.postDelayed(dismissLaunch, MAX_LAUNCH_DURATION_MS);
    }

    private void showLaunchScreen() {
        launchStartedAt = SystemClock.uptimeMillis();
        launchScreen = new FrameLayout(this);
        launchScreen.setBackgroundColor(0xFFFFFFFF);
        // Clickable so touches are consumed by the overlay instead of reaching the web view
        // beneath.
        launchScreen.setClickable(true);

        var logo = new ImageView(this);
        logo.setImageResource(R.drawable.launch_logo);
        logo.setContentDescription(getString(R.string.app_name));
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Smaller of 320 dp and 72% of screen width: density 3 on a 1080 px screen gives min(960,
        // 777) = 777.
        int maxLogoWidth = Math.min(
            (int) (320 * getResources().getDisplayMetrics().density),
            (int) (getResources().getDisplayMetrics().widthPixels * 0.72f)
        );
        int maxLogoHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.60f);
        launchScreen.addView(
            logo,
            new FrameLayout.LayoutParams(maxLogoWidth, maxLogoHeight, Gravity.CENTER)
        );
        addContentView(launchScreen, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ));

        if (animationsEnabled()) {
            logo.setAlpha(0f);
            logo.setScaleX(0.92f);
            logo.setScaleY(0.92f);
            logo.animate().alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(650)
                .setInterpolator(new DecelerateInterpolator())
                .start();
        }
    }

    private boolean animationsEnabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
            || ValueAnimator.areAnimatorsEnabled();
    }

    private void scheduleDismiss() {
        // Only the first event after launch counts; later events, or events after dismissal, do
        // nothing.
        if (launchScreen == null || dismissScheduled) return;
        dismissScheduled = true;
        var elapsed = SystemClock.uptimeMillis() - launchStartedAt;
        // At least 900 ms in total: a load at 300 ms waits 600 ms more, one at 1200 ms gives
        // max(0, -300) = 0.
        long delay = Math.max(0, MIN_LAUNCH_DURATION_MS - elapsed);
        launchScreen.removeCallbacks(dismissLaunch);
        launchScreen.postDelayed(dismissLaunch, delay);
    }

    private void dismissLaunchScreen() {
        if (launchScreen == null) return;
        var view = launchScreen;
        // Clearing the field first makes repeated calls, later scheduleDismiss calls and onDestroy
        // treat the overlay as gone.
        launchScreen = null;
        view.removeCallbacks(dismissLaunch);
        view.animate().alpha(0f)
            .setDuration(animationsEnabled() ? 250 : 0)
            .withEndAction(() -> {
                var parent = (ViewGroup) view.getParent();
                if (parent != null) parent.removeView(view);
            })
            .start();
    }

    @Override
    public void onDestroy() {
        // A dismissed overlay is already detached from the field, so only one still pending is
        // cleaned up here.
        if (launchScreen != null) {
            launchScreen.removeCallbacks(dismissLaunch);
            launchScreen.animate().cancel();
        }
        super.onDestroy();
    }
}
