/*
 * Exercises MainActivity under Robolectric through its WebView and the object it bridges to the
 * page as "Android". The tests cover startup, the WebView client's callbacks and each bridge call
 * the page can make. Every test begins from a fresh activity built in start, and outcomes are read
 * back from the Robolectric shadows of the activity, WebView, content resolver and toasts.
 */
package com.valmerex.pipooh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These three are rebuilt before each test, so no test sees another's started intents or
     * loaded URLs.
     */
    private MainActivity activity;
    private WebView webView;
    private WebAppInterface bridge;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        bridge = (WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
    }

    @Test
    public void startLoadsTheAppWithTheBridgeAndAsksForContacts() {
        // The static tsStatic.webView must be the very WebView from the layout, since other
        // classes reach the page through it.
        assertEquals(webView, tsStatic.webView);
        assertEquals("https://app.pipooh.com.br", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("tsAndroid", webView.getSettings().getUserAgentString());
        assertTrue(bridge != null);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The contacts permission is requested at startup with request code 1, the same code later
        // used to start ContactList.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
    }

    @Test
    public void aLinkThePageFollowsOpensOutside() {
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/loja"));
        assertStartedView("https://example.com/loja");
    }

    @Test
    public void aFinishedPageKeepsTheCookieAndRunsThePendingScriptOnce() {
        String url = "https://app.pipooh.com.br/";
        // Two cookies are set, but only the caTK value is expected to end up in
        // tsStatic.AuthCookie.
        CookieManager.getInstance().setCookie(url, "caTK=abc");
        CookieManager.getInstance().setCookie(url, "other=1");
        tsStatic.PushClick = "abrir(7);";
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageFinished(webView, url);
        // Idling the main looper runs any work the page-finished handler posted, before the script
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abc", tsStatic.AuthCookie);
        // The pending script is wrapped in an immediately invoked function before it is evaluated.
        assertEquals("(function() { abrir(7); })();", shadowOf(webView).getLastEvaluatedJavascript());
        // PushClick is cleared after it runs, which is what keeps the second page finish from
        // running it again.
        assertEquals("", tsStatic.PushClick);

        // A marker script is evaluated first, so if the second page finish evaluated anything, the
        // last evaluated script would no longer be marca();.
        webView.evaluateJavascript("marca();", null);
        client.onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("marca();", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void aScriptReturningZeroFinishesTheActivity() {
        activity.ExecutarJS("return 0;");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("(function() { return 0; })();", shadowOf(webView).getLastEvaluatedJavascript());

        // The callback gets the script's result as JSON, so a quoted "0" is a string and must not
        // finish the activity, while a bare 0 does.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"0\"");
        assertFalse(activity.isFinishing());
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("0");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePageShowsAToast() {
        bridge.MostrarMensagem("Pedido enviado");
        assertEquals("Pedido enviado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickedImageGoesToThePageInBase64() {
        bridge.MostrarGaleria();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The gallery pick uses request code 2, which keeps its result apart from the contact
        // list's code 1.
        assertEquals(2, pick.requestCode);

        Uri image = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver())
                .registerInputStream(image, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The bytes 1, 2, 3 encode in Base64 as AQID, and that text is passed to imgUpload through
        // a javascript: URL.
        assertEquals("javascript:imgUpload('AQID')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anImageThatCannotBeReadGivesAnEmptyUpload() {
        bridge.MostrarGaleria();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Uri image = Uri.parse("content://media/external/images/media/2");
        // The stream throws on its first read, so the upload carries an empty string rather than
        // failing.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("unreadable");
            }
        });
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals("javascript:imgUpload('')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void anOutsideLinkOpensAndAFailureIsIgnored() {
        bridge.ExecExt("https://example.com/ajuda");
        assertStartedView("https://example.com/ajuda");

        // checkActivities(true) makes startActivity throw when no activity can handle the intent,
        // so this test passes only if ExecExt absorbs that failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge.ExecExt("semapp:abrir");
    }

    @Test
    public void thePageOpensTheContactListOnceContactsAreAllowed() {
        // Without the permission, MostrarContatos asks for it; Robolectric records that request as
        // a started activity with ACTION_REQUEST_PERMISSIONS.
        bridge.MostrarContatos();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        bridge.MostrarContatos();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ContactList.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
    }

    /**
     * Checks that the next started activity is an ACTION_VIEW intent for the given URL.
     */
    private void assertStartedView(String url) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }
}
