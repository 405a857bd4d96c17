/*
 * Launches MainActivity for tests and takes it through setup to a running state.
 */
package holm.laue.app;

import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric is the app's device: it installs a WebView and launches MainActivity as Android would.
 */
public final class AppHost {
    private AppHost() {}

    public static MainActivity launch() {
        // Registering a current WebView package first means that queries for the installed WebView
        // find this package info.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
