/*
 * Lets ClosedHelper reach a Context, close it, and report finished checks.
 */
package com.galvato.poeziebieb.helpers;

import android.content.Context;

public interface ClosableContext
{
    void close();

    Context getContext();

    void checkedClosing();
}
