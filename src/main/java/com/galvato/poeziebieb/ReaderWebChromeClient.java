/*
 * Turns each JavaScript alert into a result for the listeners added since the last alert, then
 * confirms it so no dialog appears.
 */
package com.galvato.poeziebieb;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class ReaderWebChromeClient extends WebChromeClient{

	protected List<ResultListener> loadListeners = new ArrayList<ResultListener>();

	public void addOnResultListener(ResultListener l){
		loadListeners.add(l);
	}

	/**
	 * Listeners fire once: the list is cleared after each alert, and returning true marks the
	 * alert handled.
	 */
	@Override public boolean onJsAlert (WebView view, String url, String message, final JsResult result){
		for (ResultListener r : loadListeners)
			r.onResult(message);
		loadListeners.clear();
		result.confirm();
		return true;
	}

	public void onSelectionStart(WebView view){
	}
}
