/*
 * Declares three settings keys, an int, a string and a long, none with a declared default.
 */
package com.galvato.poeziebieb.preferences;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface SettingsPreferences {
    int duration();
    String notice();
    long closedate();
}
