// Stand-in for MuPDF's AndroidDrawDevice (MuPDF is a renderer and is not served): it draws every
// page as a plain white A4-shaped sheet with a grey edge.
package com.artifex.mupdf.fitz.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.artifex.mupdf.fitz.Page;

public final class AndroidDrawDevice
{
    public static Bitmap drawPageFitWidth(Page page, int width)
    {
        int height = Math.round(width * 1.414f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint edge = new Paint();
        edge.setStyle(Paint.Style.STROKE);
        edge.setColor(Color.GRAY);
        canvas.drawRect(0, 0, width - 1, height - 1, edge);
        return bitmap;
    }
}
