/*
 * Lets ReaderWebViewClient hand each resource request elsewhere; a null response means default
 * loading.
 */
package com.galvato.poeziebieb;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface ShouldInterceptListener{
	public WebResourceResponse shouldInterceptRequest(WebView view, String url);
}
