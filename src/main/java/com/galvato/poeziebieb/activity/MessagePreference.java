/*
 * Declares two boolean flags kept in their own shared-preferences file and accessed through
 * MessagePreference_.
 */
package com.galvato.poeziebieb.activity;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
interface MessagePreference {
    boolean closingMessage2016();
    boolean closingMessage2017();
}
