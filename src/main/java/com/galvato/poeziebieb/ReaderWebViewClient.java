/*
 * Reader WebViewClient: after each page load it injects CSS that lays the body out in columns one
 * viewport wide and caps image height, then runs and clears the load listeners. Resource requests
 * go to the given ShouldInterceptListener, and link clicks load an internal chapter through
 * ReaderActivity or open in another app.
 */
package com.galvato.poeziebieb;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvato.poeziebieb.activity.ReaderActivity;

import java.util.ArrayList;
import java.util.List;

public class ReaderWebViewClient extends WebViewClient{

	ReaderActivity context;
	ShouldInterceptListener interceptRequest;
	public ReaderWebViewClient(ReaderActivity context, ShouldInterceptListener interceptRequest){
		this.context=context;
		this.interceptRequest=interceptRequest;
	}

	List<Runnable> loadListeners = new ArrayList<Runnable>();

	public void setOnLoadListener(Runnable r){
		loadListeners.add(r);
	}

	@Override public void onPageFinished (WebView view, String url){

		// From API 19 the body is also fixed to window height, so text flows sideways into
		// columns; older versions size columns by document scroll width. Image cap: innerHeight
		// 800 gives max-height 760px.
		if (Build.VERSION.SDK_INT>=19){
			view.loadUrl("javascript:(function() {" + 
					"var css = document.createElement('style'); " +
					"css.type = 'text/css'; " +
					"css.innerHTML = 'body p, body tr, body table { } " +
							"body { height: ' + window.innerHeight + 'px; " +
								"column-width: ' + window.innerWidth + 'px; " + 
								" -webkit-column-width: ' + window.innerWidth + 'px; }" +
							" img { max-height: ' + (0.95*window.innerHeight) + 'px !important; } " +
							"'; " +
					"document.body.appendChild(css);" +
					"})()");
		}else{
			view.loadUrl("javascript:(function() {" + 
					"var css = document.createElement('style'); " +
					"css.type = 'text/css'; " +
					"css.innerHTML = 'body p, body tr, body table { } " +
							"body { column-width: ' + document.documentElement.scrollWidth + 'px; " + 
								" -webkit-column-width: ' + document.documentElement.scrollWidth + 'px; }" +
							" img { max-height: ' + (0.95*window.innerHeight) + 'px !important; } " +
							"'; " +
					"document.body.appendChild(css);" +
					"})()");
		}

	    // Listeners run after the CSS script is queued and are then cleared, so each fires for one
	    // page load only.
	    for (Runnable r : loadListeners){
		r.run();
	    }
	    loadListeners.clear();
	    super.onPageFinished(view, url);
	}


	@Override public WebResourceResponse shouldInterceptRequest (WebView view,
	            String url){
		return interceptRequest.shouldInterceptRequest(view, url);
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.d("READERVIEW", "URL CLICK "+url);
		// Message 2 is sent on every link click, before the link is classified.
		context.urlHandler.sendEmptyMessage(2);
		// Any URL containing com.galvato counts as internal: '.../chapter2.html#note3' passes
		// 'chapter2.html' and 'note3', with null when there is no fragment.
		if (url.contains("com.galvato")) {
			try {
				Uri localUri =Uri.parse(url);
				String lastPathSegment = localUri.getLastPathSegment();
				String anker = localUri.getFragment();
				context.loadInternal(lastPathSegment,anker);
			}
			catch (Exception ex){
				Log.e("READERVIEW", "Internal link could not be opened: " + url, ex);
			}
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			context.startActivity(i);

		}
		// True in both cases, so the WebView never loads the URL itself.
		return true;
	}

}
