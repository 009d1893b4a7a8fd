/*
 * Gives typed access to the private SharedPreferences file named ReadStylePreferences, which holds
 * four int settings. Reader methods return IntPrefField handles whose defaults match the
 * interface: 0 for fontIndex, themeIndex and textAlignIndex, and 16 for fontSize. A store with
 * nothing saved therefore reads a font size of 16. edit() returns an editor over the same
 * preferences whose int fields are typed to the editor, so puts can be chained. The key strings in
 * the readers and the editor must stay identical.
 */
package com.galvato.poeziebieb.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class ReadStylePreferences_
    extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {

  public ReadStylePreferences_(Context context) {
    super(context.getSharedPreferences("ReadStylePreferences", Context.MODE_PRIVATE));
  }

  public ReadStylePreferences_.ReadStylePreferencesEditor_ edit() {
    return new ReadStylePreferences_.ReadStylePreferencesEditor_(getSharedPreferences());
  }

  public org.androidannotations.api.sharedpreferences.IntPrefField fontIndex() {
    return intField("fontIndex", 0);
  }

  public org.androidannotations.api.sharedpreferences.IntPrefField themeIndex() {
    return intField("themeIndex", 0);
  }

  public org.androidannotations.api.sharedpreferences.IntPrefField fontSize() {
    // This literal is what is returned for an unset key, so it must be kept equal to the
    // @DefaultInt(16) in the interface.
    return intField("fontSize", 16);
  }

  public org.androidannotations.api.sharedpreferences.IntPrefField textAlignIndex() {
    return intField("textAlignIndex", 0);
  }

  public static final class ReadStylePreferencesEditor_
      extends org.androidannotations.api.sharedpreferences.EditorHelper<ReadStylePreferences_.ReadStylePreferencesEditor_> {

    ReadStylePreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public org.androidannotations.api.sharedpreferences.IntPrefEditorField<ReadStylePreferences_.ReadStylePreferencesEditor_> fontIndex(
        ) {
      return intField("fontIndex");
    }

    public org.androidannotations.api.sharedpreferences.IntPrefEditorField<ReadStylePreferences_.ReadStylePreferencesEditor_> themeIndex(
        ) {
      return intField("themeIndex");
    }

    public org.androidannotations.api.sharedpreferences.IntPrefEditorField<ReadStylePreferences_.ReadStylePreferencesEditor_> fontSize(
        ) {
      return intField("fontSize");
    }

    public org.androidannotations.api.sharedpreferences.IntPrefEditorField<ReadStylePreferences_.ReadStylePreferencesEditor_> textAlignIndex(
        ) {
      return intField("textAlignIndex");
    }
  }
}
