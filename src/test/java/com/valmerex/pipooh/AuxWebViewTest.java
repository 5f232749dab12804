/*
 * Checks under Robolectric that AuxWebView loads the URL from its starting intent into the WebView
 * held in tsStatic.webView, with the tsAndroid user agent. It also checks that a link the page
 * follows is handed to an outside ACTION_VIEW activity.
 */
package com.valmerex.pipooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuxWebViewTest {

    @Test
    public void loadsTheIntentsUrlAndOpensItsLinksOutside() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.pipooh.com.br/termos"));
        AuxWebView activity = Robolectric.buildActivity(AuxWebView.class, intent).setup().get();

        assertEquals("https://app.pipooh.com.br/termos", shadowOf(tsStatic.webView).getLastLoadedUrl());
        assertEquals("tsAndroid", tsStatic.webView.getSettings().getUserAgentString());

        // Returning true means the WebView does not load the link itself; the activity starts a
        // view intent for it instead, which the next lines check.
        assertTrue(shadowOf(tsStatic.webView).getWebViewClient()
                .shouldOverrideUrlLoading(tsStatic.webView, "https://example.com/regras"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/regras", started.getDataString());
    }
}
