/*
 * Declares the reading-style keys as ints; fontSize defaults to 16 and the three index keys
 * default to 0.
 */
package com.galvato.poeziebieb.preferences;

import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface ReadStylePreferences {
    @DefaultInt(0)
    int fontIndex();
    @DefaultInt(0)
    int themeIndex();
    @DefaultInt(16)
    int fontSize();
    @DefaultInt(0)
    int textAlignIndex();
}
