package com.valmerex.pipooh;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: creates MainActivity as Android does, with Robolectric as the host, and prints what
 * its screen got. Surefire's default run skips this class; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {

    /**
     * This prints rather than asserts, showing what MainActivity loaded on start.
     */
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("Loaded URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("User agent: " + webView.getSettings().getUserAgentString());
        // Prints the class of the object bridged to the page under the name "Android".
        System.out.println("Bridged as \"Android\": "
                + shadowOf(webView).getJavascriptInterface("Android").getClass().getName());
    }
}
