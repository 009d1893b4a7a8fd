/*
 * Declares the keys of the AuthenticationPreferences store: three strings and two booleans, none
 * of them with a declared default.
 */
package com.galvato.poeziebieb.preferences;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface AuthenticationPreferences {

    String hash();

    String loginEmail();

    String edition();
    boolean sixteenOrOlder();
    boolean marketingCookies();
}
