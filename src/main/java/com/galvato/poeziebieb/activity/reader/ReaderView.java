/*
 * A WebView subclass with no behaviour of its own: each constructor passes its arguments straight
 * to the matching WebView constructor, so the view can be built in code or inflated from XML.
 */
package com.galvato.poeziebieb.activity.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ReaderView extends WebView {
	
	public ReaderView(Context context) {
		super(context);
	}
	
	@SuppressWarnings("unused")
	public ReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressWarnings("unused")
	public ReaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
