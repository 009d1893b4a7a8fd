/*
 * Gives typed access to the private SharedPreferences file named ReadingSessionPreferences, with
 * one reader field and one editor field per key. Absent keys read as their defaults: isBook false,
 * bookID 0, currentPage 1, currentResource 0 and moveToAnchor empty. edit() gives an editor over
 * the same file whose field methods return put handles typed to the editor, so writes chain. The
 * methods here are in a different order from the interface; only the key strings tie readers to
 * editors.
 */
package com.galvato.poeziebieb.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public final class ReadingSessionPreferences_
    extends org.androidannotations.api.sharedpreferences.SharedPreferencesHelper {

  public ReadingSessionPreferences_(Context context) {
    super(context.getSharedPreferences("ReadingSessionPreferences", Context.MODE_PRIVATE));
  }

  public ReadingSessionPreferences_.ReadingSessionPreferencesEditor_ edit() {
    return new ReadingSessionPreferences_.ReadingSessionPreferencesEditor_(getSharedPreferences());
  }

  public org.androidannotations.api.sharedpreferences.BooleanPrefField isBook() {
    return booleanField("isBook", false);
  }

  public org.androidannotations.api.sharedpreferences.IntPrefField bookID() {
    // bookID has no declared default, so 0 comes back both for an unset key and for a stored 0,
    // and the two cannot be told apart here.
    return intField("bookID", 0);
  }

  public org.androidannotations.api.sharedpreferences.IntPrefField currentPage() {
    // The default is 1, not 0, so an empty store reads currentPage as 1.
    return intField("currentPage", 1);
  }

  public org.androidannotations.api.sharedpreferences.IntPrefField currentResource() {
    return intField("currentResource", 0);
  }

  public org.androidannotations.api.sharedpreferences.StringPrefField moveToAnchor() {
    return stringField("moveToAnchor", "");
  }

  public static final class ReadingSessionPreferencesEditor_
      extends org.androidannotations.api.sharedpreferences.EditorHelper<ReadingSessionPreferences_.ReadingSessionPreferencesEditor_> {

    ReadingSessionPreferencesEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public org.androidannotations.api.sharedpreferences.BooleanPrefEditorField<ReadingSessionPreferences_.ReadingSessionPreferencesEditor_> isBook(
        ) {
      return booleanField("isBook");
    }

    public org.androidannotations.api.sharedpreferences.IntPrefEditorField<ReadingSessionPreferences_.ReadingSessionPreferencesEditor_> bookID(
        ) {
      return intField("bookID");
    }

    public org.androidannotations.api.sharedpreferences.IntPrefEditorField<ReadingSessionPreferences_.ReadingSessionPreferencesEditor_> currentPage(
        ) {
      return intField("currentPage");
    }

    public org.androidannotations.api.sharedpreferences.IntPrefEditorField<ReadingSessionPreferences_.ReadingSessionPreferencesEditor_> currentResource(
        ) {
      return intField("currentResource");
    }

    public org.androidannotations.api.sharedpreferences.StringPrefEditorField<ReadingSessionPreferences_.ReadingSessionPreferencesEditor_> moveToAnchor(
        ) {
      return stringField("moveToAnchor");
    }
  }
}
