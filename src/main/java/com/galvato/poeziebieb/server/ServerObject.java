/*
 * Contract for model objects that fill their own fields from server JSON.
 */
package com.galvato.poeziebieb.server;

import org.json.JSONException;
import org.json.JSONObject;

public interface ServerObject {
	public void fillWithData(JSONObject data) throws JSONException;
}
