/*
 * Gives typed access to the private SharedPreferences file named AuthenticationPreferences, with
 * one field per key declared in the AuthenticationPreferences interface. Each reader method wraps
 * its key with a default that is returned while the key is absent: the empty string for the three
 * strings and false for the two booleans. edit() builds an editor over the same SharedPreferences,
 * and its field methods return put handles typed to the editor so several writes can be chained.
 * Reader and editor name each key by the same string literal, and the two must stay equal or
 * writes land under a key that reads never see.
 */
package com.galvato.poeziebieb.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class AuthenticationPreferences_
    extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {

  public AuthenticationPreferences_(Context context) {
    super(context.getSharedPreferences("AuthenticationPreferences", Context.MODE_PRIVATE));
  }

  public AuthenticationPreferences_.AuthenticationPreferencesEditor_ edit() {
    return new AuthenticationPreferences_.AuthenticationPreferencesEditor_(getSharedPreferences());
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField hash() {
    // A hash that was never stored reads as the empty string rather than null.
    return stringField("hash", "");
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField loginEmail() {
    return stringField("loginEmail", "");
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField edition() {
    return stringField("edition", "");
  }

  public org.androidannotations.api.sharedpreferences.BooleanPrefField sixteenOrOlder() {
    return booleanField("sixteenOrOlder", false);
  }

  public org.androidannotations.api.sharedpreferences.BooleanPrefField marketingCookies() {
    return booleanField("marketingCookies", false);
  }

  public static final class AuthenticationPreferencesEditor_
      extends org.androidannotations.api.sharedpreferences.EditorHelper<AuthenticationPreferences_.AuthenticationPreferencesEditor_> {

    /**
     * Package-private, so code outside this package must go through edit().
     */
    AuthenticationPreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<AuthenticationPreferences_.AuthenticationPreferencesEditor_> hash(
        ) {
      return stringField("hash");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<AuthenticationPreferences_.AuthenticationPreferencesEditor_> loginEmail(
        ) {
      return stringField("loginEmail");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<AuthenticationPreferences_.AuthenticationPreferencesEditor_> edition(
        ) {
      return stringField("edition");
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<AuthenticationPreferences_.AuthenticationPreferencesEditor_> sixteenOrOlder(
        ) {
      return booleanField("sixteenOrOlder");
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<AuthenticationPreferences_.AuthenticationPreferencesEditor_> marketingCookies(
        ) {
      return booleanField("marketingCookies");
    }
  }
}
