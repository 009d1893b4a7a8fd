// Stand-in for MuPDF's Document (MuPDF is a renderer and is not served): it opens a PDF file and
// counts its page objects; it renders nothing.
package com.artifex.mupdf.fitz;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document
{
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private final int pageCount;

    private Document(int pageCount)
    {
        this.pageCount = pageCount;
    }

    public static Document openDocument(String filename) throws IOException
    {
        String text = new String(Files.readAllBytes(Paths.get(filename)), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-"))
        {
            throw new IOException("Not a PDF file: " + filename);
        }
        int count = 0;
        for (Matcher m = PAGE.matcher(text); m.find(); )
        {
            count++;
        }
        return new Document(count);
    }

    public int countPages()
    {
        return pageCount;
    }

    public Page loadPage(int number)
    {
        if (number < 0 || number >= pageCount)
        {
            throw new IllegalArgumentException("No page " + number);
        }
        return new Page(number);
    }
}
