/*
 * Gives typed access to the private SharedPreferences file named SettingsPreferences. Unset keys
 * read as 0 for duration, the empty string for notice and 0L for closedate, so a zero closedate
 * cannot be told apart from one that was never stored. edit() returns an editor over the same
 * preferences whose fields chain puts, and its key strings must match the readers'.
 */
package com.galvato.poeziebieb.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsPreferences_
    extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {

  public SettingsPreferences_(Context context) {
    super(context.getSharedPreferences("SettingsPreferences", Context.MODE_PRIVATE));
  }

  public SettingsPreferences_.SettingsPreferencesEditor_ edit() {
    return new SettingsPreferences_.SettingsPreferencesEditor_(getSharedPreferences());
  }

  public org.androidannotations.api.sharedpreferences.IntPrefField duration() {
    return intField("duration", 0);
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField notice() {
    return stringField("notice", "");
  }

  public org.androidannotations.api.sharedpreferences.LongPrefField closedate() {
    // closedate is read and written as a long on both sides, and the value stored under this key
    // must stay a long for this read to work.
    return longField("closedate", 0L);
  }

  public static final class SettingsPreferencesEditor_
      extends org.androidannotations.api.sharedpreferences.EditorHelper<SettingsPreferences_.SettingsPreferencesEditor_> {

    SettingsPreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public org.androidannotations.api.sharedpreferences.IntPrefEditorField<SettingsPreferences_.SettingsPreferencesEditor_> duration(
        ) {
      return intField("duration");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<SettingsPreferences_.SettingsPreferencesEditor_> notice(
        ) {
      return stringField("notice");
    }

    public org.androidannotations.api.sharedpreferences.LongPrefEditorField<SettingsPreferences_.SettingsPreferencesEditor_> closedate(
        ) {
      return longField("closedate");
    }
  }
}
