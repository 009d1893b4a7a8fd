/*
 * Holds one book record read from a server JSON object. fillWithData copies each field from a
 * fixed key and maps the "type" string to EPUB or PDF; getID, getType and toString then read those
 * fields, which keep Java defaults until fillWithData has run.
 */
package com.galvato.poeziebieb.server;

import com.galvato.poeziebieb.Typable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerBook implements ServerObject, Typable{

	public int id;
	public String title;
    public String desc;
	public String genre;
    public String author;
	public String biographyUrl;
	public int thumbSize;
    public Type type;


	public static enum Type {
		EPUB, PDF
	}

	@Override
	public void fillWithData(JSONObject obj) throws JSONException {
		id = obj.getInt("ID");
		genre = obj.getString("Genre");
		title = obj.getString("Titel");
        desc = obj.getString("Samenvatting");
        author = obj.getString("Auteur");
		// BiografieURL is the only optional key and falls back to an empty string; any other
		// missing key makes the get call throw JSONException.
		biographyUrl = obj.optString("BiografieURL", "");
		thumbSize = obj.getInt("Cover_size");

		String typeString = obj.getString("type");
		switch (typeString) {
			case "magazine":
				type = Type.PDF;
				break;
			case "book":
				type = Type.EPUB;
				break;
			default:
				// An unknown type throws an unchecked RuntimeException rather than JSONException,
				// leaving the fields set above already filled.
				throw new RuntimeException();
		}

	}

	@Override
	public int getID() {
		return id;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		return "ServerBook{" +
				"id=" + id +
				", title='" + title + '\'' +
				", desc='" + desc + '\'' +
				", genre='" + genre + '\'' +
				", author='" + author + '\'' +
				", biographyUrl='" + biographyUrl + '\'' +
				", thumbSize=" + thumbSize +
				", type=" + type +
				'}';
	}
}
