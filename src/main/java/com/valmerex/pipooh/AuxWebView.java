/*
 * Shows one URL in the WebView that the activities share, with JavaScript, DOM storage and the app
 * cache turned on. The URL comes from the one-argument constructor or, when that left it null,
 * from the data of the Intent that started the activity. Its WebView is stored in
 * tsStatic.webView, replacing the view another activity put there. Links the page follows are not
 * loaded in place but handed to another app through an ACTION_VIEW Intent.
 */
package com.valmerex.pipooh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class AuxWebView extends AppCompatActivity {

    /**
     * Set only by the one-argument constructor. It stays null for instances made through the
     * no-argument constructor, which makes onCreate fall back to the Intent's data.
     */
    private String Url;

    /**
     * Takes the URL to load. An instance the system creates from an Intent goes through the
     * no-argument constructor instead, and onCreate takes the URL from the Intent's data.
     */
    AuxWebView(String url) {
        Url = url;
    }

    public AuxWebView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Code that reaches the WebView through tsStatic, such as ExecExt and MainActivity's
        // JavaScript calls, acts on this activity's view from here on.
        tsStatic.webView = findViewById(R.id.webview);
        tsStatic.webView.getSettings().setJavaScriptEnabled(true);
        // Caps the app cache at 50 * 1024 * 1024 = 52,428,800 bytes, stored under the app's cache
        // directory set on the next line.
        tsStatic.webView.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);
        tsStatic.webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        tsStatic.webView.getSettings().setAllowFileAccess(true);
        tsStatic.webView.getSettings().setAppCacheEnabled(true);
        tsStatic.webView.getSettings().setDomStorageEnabled(true);
        tsStatic.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        tsStatic.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        tsStatic.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        tsStatic.webView.getSettings().setBuiltInZoomControls(true);
        // Replaces the default user agent, so servers see the fixed "tsAndroid" string instead of
        // the browser's own.
        tsStatic.webView.getSettings().setUserAgentString("tsAndroid");

        tsStatic.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });

        tsStatic.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself. After the first
                // page, followed links open in whatever app handles ACTION_VIEW for them.
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        // The constructor's URL wins. Otherwise getDataString gives the launching Intent's data
        // URI as text.
        tsStatic.webView.loadUrl(Url != null ? Url : getIntent().getDataString());
    }
}
