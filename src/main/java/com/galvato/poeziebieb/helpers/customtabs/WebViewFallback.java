/*
 * Fallback used when no Custom Tabs browser is found: it opens the URI in WebViewActivity_, passed
 * as a string with local set to false.
 */
package com.galvato.poeziebieb.helpers.customtabs;

import android.app.Activity;
import android.net.Uri;

import com.galvato.poeziebieb.activity.WebViewActivity_;

public class WebViewFallback implements CustomTabActivityHelper.CustomTabFallback {
    @Override
    public void openUri(Activity activity, Uri uri) {
        WebViewActivity_.intent(activity)
                .local(false)
                .inputFile(uri.toString())
                .start();
    }
}
