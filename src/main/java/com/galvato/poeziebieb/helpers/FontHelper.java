/*
 * Loads the regular and bold asset fonts on first use and caches them in static fields for all
 * later TextViews, so changing a filename after loading has no effect.
 */
package com.galvato.poeziebieb.helpers;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontHelper
{
    public static Typeface FONT;
    public static Typeface FONT_BOLD;
    public static String FONT_FILENAME = "arial.ttf";
    public static String FONT_BOLD_FILENAME = "arialb.ttf";

    public static void setFont(TextView view)
    {
        if(FONT == null)
        {
            FONT = Typeface.createFromAsset(view.getContext().getAssets(), FONT_FILENAME);
        }
        view.setTypeface(FONT);
    }

    public static void setFontBold(TextView view)
    {
        if(FONT_BOLD == null)
        {
            FONT_BOLD = Typeface.createFromAsset(view.getContext().getAssets(), FONT_BOLD_FILENAME);
        }
        view.setTypeface(FONT_BOLD);
    }
}
