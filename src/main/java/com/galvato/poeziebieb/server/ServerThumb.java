/*
 * Holds one thumbnail: fillWithData reads integer "id" and string "thumb", keeping the image as
 * undecoded base64 text.
 */
package com.galvato.poeziebieb.server;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerThumb implements ServerObject {

	public int id;
	public String base64;

	@Override
	public void fillWithData(JSONObject obj) throws JSONException {
		id = obj.getInt("id");
		base64 = obj.getString("thumb");
	}
}
