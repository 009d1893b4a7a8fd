/*
 * Declares the reading-session keys; currentPage defaults to 1, moveToAnchor to empty and
 * currentResource to 0, while bookID and isBook declare no default.
 */
package com.galvato.poeziebieb.preferences;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface ReadingSessionPreferences {
    @DefaultInt(1)
    int currentPage();
    int bookID();
    boolean isBook();
    @DefaultString("")
    String moveToAnchor();
    @DefaultInt(0)
    int currentResource();
}
