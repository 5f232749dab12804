/*
 * Hosts the app's main web page in the shared WebView and bridges it to native features. The page
 * calls Java through WebAppInterface, registered as "Android". Those calls start the contact
 * picker or the image gallery with request codes 1 and 2, and onActivityResult passes the results
 * back to page functions through javascript: URLs. After each page load, the cookie named caTK is
 * copied into tsStatic.AuthCookie, and a script queued in tsStatic.PushClick is run once through
 * ExecutarJS. Links the page follows open in other apps.
 */
package com.valmerex.pipooh;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //manage permission
        if(checkContactPermission()){
            Log.d("myTag", "b");
        } else {
            // The permission request runs asynchronously. The contact picker asks again if it is
            // opened before the user grants it.
            requestContactPermission();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // ExecutarJS and onActivityResult use this static field rather than a local view, so they
        // act on whichever activity last stored its WebView here.
        tsStatic.webView = findViewById(R.id.webview);
        tsStatic.webView.getSettings().setJavaScriptEnabled(true);
        tsStatic.webView.getSettings().setLoadWithOverviewMode(true);
        tsStatic.webView.getSettings().setUseWideViewPort(false);
        tsStatic.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        tsStatic.webView.getSettings().setAppCacheMaxSize(50 * 1024 * 1024);
        tsStatic.webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        tsStatic.webView.getSettings().setAllowFileAccess(true);
        tsStatic.webView.getSettings().setAppCacheEnabled(true);
        tsStatic.webView.getSettings().setDomStorageEnabled(true);
        tsStatic.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        tsStatic.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        tsStatic.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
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
                // Returning true cancels the load in the WebView and opens the URL in an external
                // app instead.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                view.getContext().startActivity(browserIntent);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                CookieManager cookieManager = CookieManager.getInstance();
                // getCookie returns all cookies for the URL as one "a=1; caTK=x" string, or null
                // when there are none.
                String cookie = cookieManager.getCookie(url);

                if (null != cookie)
                {

                    // Use ; as separator for each cookie and loop on each name=value pair
                    for (String crumb : cookie.split(";"))
                    {
                        // The name=value pairs are separated by "; ", so each is trimmed first
                        String pair = crumb.trim();
                        if(pair.startsWith("caTK=")) {
                            // This keeps the whole value after the first "=" of the cookie named
                            // caTK. For "caTK=abc", the stored value is "abc".
                            tsStatic.AuthCookie = pair.substring("caTK=".length());
                        }
                    }
                }
                // flush writes the cookie store to disk so cookies outlast the process. Releases
                // before Lollipop use CookieSyncManager for the same step.
                cookieManager.setAcceptCookie(true);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else
                    cookieManager.flush();


                // A queued script runs after the next page finishes and is then cleared, so later
                // page loads do not repeat it.
                if(tsStatic.PushClick != ""){
                    ExecutarJS(tsStatic.PushClick);
                    tsStatic.PushClick = "";
                }
            }
        });

        // The page reaches this object as window.Android and can call only its
        // @JavascriptInterface methods.
        tsStatic.webView.addJavascriptInterface(new WebAppInterface(this, tsStatic.webView), "Android");

        //Enabling Chrome Tools
        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // Passing true also deletes the disk cache, so the start page is fetched from the network.
        tsStatic.webView.clearCache(true);
        tsStatic.webView.loadUrl("https://app.pipooh.com.br");
    }

    /**
     * Runs a script in the page from any thread. post moves the work to the WebView's UI thread.
     * Wrapping the script in a function lets it use return. If the script returns the number 0,
     * the JSON result is "0" and the activity finishes. For example, "return 0;" closes the app
     * screen.
     */
    public void ExecutarJS(String Script){

        tsStatic.webView.post(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    tsStatic.webView.evaluateJavascript("(function() { "+ Script +" })();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if (s.equals("0")) {
                                finish();
                            }
                        }
                    });

                } else {
                    // Before KitKat there is no result callback, so this path never finishes the
                    // activity. The script text is passed as the argument to the page's
                    // android.onData.
                    tsStatic.webView.loadUrl("javascript:android.onData(" + Script + ")");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Code 1 is the contact list started by MostrarContatos. When the user backs out without
        // pressing the button, data is null and nothing is sent to the page.
        if(reqCode == 1 && data != null) {
            super.onActivityResult(reqCode, resultCode, data);
            // pass the contact list as an escaped string literal
            tsStatic.webView.loadUrl("javascript:salvarContatos(" + JSONObject.quote(data.getDataString()) + ")");
        } else if(reqCode == 2 && data != null){
            super.onActivityResult(reqCode, resultCode, data);
            // Code 2 is the gallery pick. The chosen image is read whole and Base64-encoded.
            String result = ConvertToString(data.getData());
            // The Base64 alphabet has no quote or backslash, so the single-quoted literal stays
            // well formed. If the read failed, the page gets an empty string.
            tsStatic.webView.loadUrl("javascript:imgUpload('" + result + "')");
        }
    }

    Boolean checkContactPermission(){
        String permission = Manifest.permission.READ_CONTACTS;
        int res = ContextCompat.checkSelfPermission(this, permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    void requestContactPermission(){
        // Request code 1 here belongs to the permission callback, not to activity results. The
        // user's answer is seen the next time checkContactPermission runs.
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.READ_CONTACTS}, 1);
    }

    /**
     * Reads the whole content at uri into memory and returns it as Base64. Base64.NO_WRAP keeps
     * it on one line, as a JavaScript string literal needs.
     */
    public String ConvertToString(Uri uri){
        // try-with-resources closes the stream. Any failure, including an unreadable URI, is
        // logged and turns into "".
        try(InputStream inputStream = getContentResolver().openInputStream(uri)){
            byte[] imageBytes = getBytes(inputStream);
            return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        }catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1, the end-of-stream
     * marker. The caller owns the stream and closes it.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }
}
