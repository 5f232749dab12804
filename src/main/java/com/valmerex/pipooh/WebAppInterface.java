/*
 * Exposes native actions to the page's JavaScript. Methods marked @JavascriptInterface run on a
 * WebView background thread, not the main thread. The constructor casts its Context to Activity,
 * and MostrarContatos further to MainActivity, so it must be built with a MainActivity. The two
 * picker methods start activities whose request codes 1 and 2 MainActivity.onActivityResult
 * dispatches on.
 */
package com.valmerex.pipooh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

public class WebAppInterface {
    Activity activity;
    Context mContext;
    WebView webView;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /** Instantiate the interface and set the context */
    WebAppInterface(Context c, WebView webView) {
        mContext = c;
        this.webView = webView;
        // Throws ClassCastException if the Context is not an Activity.
        activity = (Activity) c;
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void MostrarMensagem(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void MostrarContatos(){
        try {
            // Without the contacts permission the list can't be read, so it is asked for again.
            if (!((MainActivity) activity).checkContactPermission()) {
                ((MainActivity) activity).requestContactPermission();
                return;
            }
            Intent i = new Intent(mContext, ContactList.class);
            // Request code 1 routes the returned JSON to the page's salvarContatos.
            activity.startActivityForResult(i, 1);
        }
        catch(Exception e)
        {
            Log.v("aw shit", String.valueOf(e.getMessage()));
        }
    }

    @JavascriptInterface
    public void MostrarGaleria(){
        try {
            Intent i = new Intent(Intent.ACTION_PICK);
            i.setType("image/*");
            // Request code 2 routes the picked image, as Base64, to the page's imgUpload.
            activity.startActivityForResult(i, 2);
        }
        catch(Exception e)
        {
            Log.v("aw shit", String.valueOf(e.getMessage()));
        }
    }

    @JavascriptInterface
    public void ExecExt(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Starts the Intent from the shared WebView's context. Failures, such as having no app
            // for the URL, are dropped silently.
            tsStatic.webView.getContext().startActivity(intent);
        } catch (Exception e) {

        }
    }
}
