/*
 * Exposes a PaymentNavigation plugin whose open method checks a URL with PaymentHandoff, collects
 * installed general browsers, orders them with BrowserPreference and starts each in turn until one
 * launches, resolving the call then or rejecting it. VIEW intents reaching the running activity
 * are checked the same way and loaded into the web view.
 */
package com.renralix.client;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.LinkedHashMap;

@CapacitorPlugin(name = "PaymentNavigation")
public class PaymentNavigationPlugin extends Plugin {
    @Override
    protected void handleOnNewIntent(Intent intent) {
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) return;
        var safeUrl = PaymentHandoff.createUrl(bridge.getServerUrl(), intent.getData().toString());
        if (safeUrl != null) {
            // The web view is touched on the UI thread, as WebView requires.
            getActivity().runOnUiThread(() -> bridge.getWebView().loadUrl(safeUrl));
        }
    }

    @PluginMethod
    public void open(PluginCall call) {
        // A missing url option gives null and is rejected like a foreign URL.
        var safeUrl = PaymentHandoff.createUrl(bridge.getServerUrl(), call.getString("url"));
        if (safeUrl == null) {
            call.reject("Browser URL must use the configured HTTPS app origin.");
            return;
        }

        var packageManager = getActivity().getPackageManager();
        // The example URL only serves to find apps that accept any browsable HTTPS link.
        var probe = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        probe.addCategory(Intent.CATEGORY_BROWSABLE);
        var installed = new LinkedHashMap<String, ComponentName>();
        for (var handler : packageManager.queryIntentActivities(
            probe,
            PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER
        )) {
            // Skips handlers whose filter names hosts or paths, since those claim specific links
            // rather than browsing generally, plus disabled or unexported activities and this app
            // itself.
            if (handler.activityInfo == null || handler.filter == null ||
                handler.filter.countDataAuthorities() != 0 || handler.filter.countDataPaths() != 0 ||
                !handler.activityInfo.enabled || !handler.activityInfo.exported ||
                getContext().getPackageName().equals(handler.activityInfo.packageName)) continue;
            // A package seen twice keeps the later component.
            installed.put(
                handler.activityInfo.packageName,
                new ComponentName(handler.activityInfo.packageName, handler.activityInfo.name)
            );
        }
        var defaultHandler = packageManager.resolveActivity(probe, PackageManager.MATCH_DEFAULT_ONLY);
        // A default outside the collected packages leaves the order unchanged.
        var defaultPackage = defaultHandler == null || defaultHandler.activityInfo == null
            ? null : defaultHandler.activityInfo.packageName;

        for (var packageName : BrowserPreference.orderedPackages(installed.keySet(), defaultPackage)) {
            var browser = new Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl));
            browser.addCategory(Intent.CATEGORY_BROWSABLE);
            browser.setComponent(installed.get(packageName));
            var extras = new Bundle();
            // The Custom Tabs session extra with a null binder asks the browser for a custom tab
            // without a session.
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            browser.putExtras(extras);
            try {
                getActivity().startActivity(browser);
                call.resolve();
                return;
            } catch (ActivityNotFoundException | SecurityException ignored) {
                // Try the next explicitly exported browser-capable package.
            }
        }
        // Reached when no package started, including when none were found.
        call.reject("برای پرداخت، یک مرورگر روی گوشی نصب کنید.");
    }
}
