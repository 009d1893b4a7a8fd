// Stand-in for MuPDF's Page (MuPDF is not served): one page of a Document, by its number.
package com.artifex.mupdf.fitz;

public class Page
{
    final int number;

    Page(int number)
    {
        this.number = number;
    }
}
