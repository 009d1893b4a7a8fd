/*
 * Builds the analytics payload sent to the server: each book's reading time, plus the reader's
 * current font size, theme colour and font taken from the stored reading-style preferences.
 */
package com.galvato.poeziebieb.helpers;

import com.galvato.poeziebieb.Database;
import com.galvato.poeziebieb.preferences.ReadStylePreferences_;
import com.galvato.poeziebieb.preferences.ReadingSettings;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class AnalyticsHelper
{
    @Pref
    ReadStylePreferences_ pref;

    /**
     * A null or empty list still yields an empty books array, alongside the style fields.
     */
    public JSONObject getAnalytics(List<Database.Book> books) throws JSONException
    {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        if (books != null && books.size() > 0)
        {
            for (Database.Book book : books)
            {
                JSONObject bookObj = new JSONObject();
                bookObj.put("boekID", book.getID());
                bookObj.put("tijd_gelezen", book.getTimeRead());
                array.put(bookObj);
            }
        }
        object.put("books", array);
        object.put("font-size", pref.fontSize().get());
        // The theme is sent as its background colour without the hash sign, so "#FFFFFF" becomes
        // "FFFFFF". The stored indices must be valid positions in the theme and font lists.
        object.put("theme", ReadingSettings.getThemes().get(pref.themeIndex().get()).getBackgroundColor().replace("#", ""));
        object.put("font", ReadingSettings.getFonts().get(pref.fontIndex().get()).getName());
        return object;
    }

}
