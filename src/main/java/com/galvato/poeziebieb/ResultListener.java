/*
 * Callback receiving one string, such as an alert message passed on by ReaderWebChromeClient.
 */
package com.galvato.poeziebieb;

public interface ResultListener{
	public void onResult(String result);
}
