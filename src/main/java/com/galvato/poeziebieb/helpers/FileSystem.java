/*
 * Maps a book to a file in the app's private storage, with one directory per book type and purpose
 * and the book id as the file name. Each method creates the directory if needed but never the file
 * itself.
 */
package com.galvato.poeziebieb.helpers;

import android.content.Context;

import com.galvato.poeziebieb.Typable;

import java.io.File;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class FileSystem
{

    @RootContext Context context;

    public File readableFile(Typable book)
    {
        // For a book whose type prints as epub and whose id is 42, this gives files/epub/42. The
        // mkdirs result is ignored, so a failure only shows when the file is used.
        File file = new File(context.getFilesDir(), book.getType().toString());
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        file = new File(file, String.valueOf(book.getID()));
        return file;
    }

    public File decryptedFile(Typable book)
    {
        // Decrypted copies live in a separate "-decrypted" directory, so both versions of one id
        // can exist side by side.
        File file = new File(context.getFilesDir(), book.getType().toString() + "-decrypted");
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        file = new File(file, String.valueOf(book.getID()));
        return file;
    }

    public File thumbFile(Typable book)
    {
        File file = new File(context.getFilesDir(), book.getType().toString() + "-thumb");
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        file = new File(file, String.valueOf(book.getID()));
        return file;
    }

    /**
     * These live in the cache directory, which the system may clear, unlike the files-directory
     * paths above.
     */
    public static File cacheFile(Context context, String name)
    {
        File file = new File(context.getCacheDir(), "epubcache");
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        file = new File(file, name);
        return file;
    }

    /**
     * Gives the same path as the instance thumbFile, for callers without a FileSystem instance.
     */
    public static File thumbFile(Context context, Typable book)
    {
        File file = new File(context.getFilesDir(), book.getType().toString() + "-thumb");
        //noinspection ResultOfMethodCallIgnored
        file.mkdirs();
        file = new File(file, String.valueOf(book.getID()));
        return file;
    }
}
