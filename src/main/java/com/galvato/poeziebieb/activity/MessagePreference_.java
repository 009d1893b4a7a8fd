/*
 * Gives typed access to the two boolean flags of MessagePreference, stored in the private
 * preferences file named MessagePreference. Each read field defaults to false when its key was
 * never written, and writes go through the editor returned by edit().
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class MessagePreference_
    extends SharedPreferencesHelper {

    public MessagePreference_(Context context_) {
        super(context_.getSharedPreferences("MessagePreference", Context.MODE_PRIVATE));
    }

    public MessagePreferenceEditor_ edit() {
        return new MessagePreferenceEditor_(getSharedPreferences());
    }

    public BooleanPrefField closingMessage2016() {
        return booleanField("closingMessage2016", false);
    }

    public BooleanPrefField closingMessage2017() {
        return booleanField("closingMessage2017", false);
    }

    /**
     * Editor fields return this editor, so several keys can be set in a chain before it is
     * applied.
     */
    public static final class MessagePreferenceEditor_
        extends EditorHelper<MessagePreferenceEditor_> {

        MessagePreferenceEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        public BooleanPrefEditorField<MessagePreferenceEditor_> closingMessage2016() {
            // These key strings must match the ones used by the read fields above, or reads and
            // writes address different entries.
            return booleanField("closingMessage2016");
        }

        public BooleanPrefEditorField<MessagePreferenceEditor_> closingMessage2017() {
            return booleanField("closingMessage2017");
        }

    }

}
