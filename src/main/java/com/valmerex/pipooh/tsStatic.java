/*
 * Static state the activities share: the current WebView, the caTK cookie value, and a script
 * queued for the next page load.
 */
package com.valmerex.pipooh;

import android.content.Context;
import android.webkit.WebView;

public class tsStatic {
    public static String PushClick = "";
    public static WebView webView;

    public static Context SuperContexto;

    public static String AuthCookie = "";
}
