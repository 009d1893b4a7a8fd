/*
 * Defines three fixed, ordered lists of reading options: colour themes, fonts and text alignments.
 * Each entry pairs a name shown to the reader with the value that is applied, either hex colour
 * strings or CSS-style font family and alignment codes. The lists are built once, and each getter
 * hands out the same list every time, so a stored position keeps pointing at the same entry for as
 * long as the order of these declarations stays the same.
 */
package com.galvato.poeziebieb.preferences;

import java.util.Arrays;
import java.util.List;

/**
 * The reader's choices. ReadStylePreferences stores an index into each list, 0 by default.
 */
public class ReadingSettings
{
    /**
     * Arrays.asList gives a fixed-size list: add and remove throw, so callers cannot change the
     * number of entries and shift the stored positions.
     */
    private static final List<Theme> THEMES = Arrays.asList(
            new Theme("Licht", "#ffffff", "#000000"),
            new Theme("Sepia", "#f4ecd8", "#5b4636"),
            new Theme("Donker", "#222222", "#eeeeee"));

    private static final List<Font> FONTS = Arrays.asList(
            new Font("Arial", "Arial, sans-serif"),
            new Font("Schreef", "Georgia, serif"),
            new Font("Vaste breedte", "monospace"));

    private static final List<Align> ALIGNS = Arrays.asList(
            new Align("Links uitlijnen", "left"),
            new Align("Uitvullen", "justify"));

    public static List<Theme> getThemes() { return THEMES; }

    public static List<Font> getFonts() { return FONTS; }

    public static List<Align> getAligns() { return ALIGNS; }

    public static class Theme
    {
        /**
         * Colours are kept as the strings given, a # followed by six hex digits; nothing here
         * parses or checks them.
         */
        private final String name, backgroundColor, fontColor;

        Theme(String name, String backgroundColor, String fontColor)
        {
            this.name = name;
            this.backgroundColor = backgroundColor;
            this.fontColor = fontColor;
        }

        public String getName() { return name; }
        public String getBackgroundColor() { return backgroundColor; }
        public String getFontColor() { return fontColor; }
    }

    public static class Font
    {
        /**
         * code is a CSS font-family value: either a list of fonts ending in a generic family or a
         * single generic family name.
         */
        private final String name, code;

        Font(String name, String code)
        {
            this.name = name;
            this.code = code;
        }

        public String getName() { return name; }
        public String getCode() { return code; }

        /** The font list shows the name. */
        @Override
        public String toString() { return name; }
    }

    /**
     * Unlike Font, this class and Theme keep Object's toString, so a view that prints the object
     * itself shows no name, and getName has to be read instead.
     */
    public static class Align
    {
        private final String name, code;

        Align(String name, String code)
        {
            this.name = name;
            this.code = code;
        }

        public String getName() { return name; }
        public String getCode() { return code; }
    }
}
