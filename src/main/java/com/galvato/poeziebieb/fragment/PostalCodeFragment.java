/*
 * Collects the postal code for a login whose email is already stored in preferences, and sends it
 * to the API together with the age and marketing flags from the shared RegistrationRequest. The
 * postal code field and its two notices are shown only when that request says sixteen or older;
 * for younger users any text change enables the login button. A text watcher, a focus listener and
 * two input filters keep the code to four digits with a non-zero first digit, and the static
 * shownError flag stops the invalid-code dialog from repeating until the text changes again. On
 * success the returned hash is stored, any saved book is dropped and the activity moves on. Error
 * code 10 shows its own message; code 20 also opens the registration confirmation screen.
 */
package com.galvato.poeziebieb.fragment;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.activity.WebViewActivity_;
import com.galvato.poeziebieb.activity.WelcomeActivity_;
import com.galvato.poeziebieb.helpers.APIException;
import com.galvato.poeziebieb.helpers.JSONCallback;
import com.galvato.poeziebieb.objects.RegistrationRequest;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.vakantiebieb.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_postalcode)
public class PostalCodeFragment extends Fragment {
    /**
     * Static, so one flag is shared by every instance of this fragment; it is set when the
     * invalid-code dialog appears and reset on each text change.
     */
    static boolean shownError = false;

    @ViewById
    LinearLayout loginEmailBlock, loginPostalCodeBlock;
    @ViewById
    TextInputEditText loginPostalCode;

    @ViewById
    TextView helpText, dataText, privacyText;
    @ViewById(R.id.loginButton)
    Button loginButton;

    @Pref
    AuthenticationPreferences_ authPref;
    @App
    PoezieBiebApplication app;

    /**
     * Visibility is set on every resume rather than once, so a change to the sixteen-or-older flag
     * made while this screen was in the back stack shows up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((WelcomeActivity_) getActivity()).setToolbar(R.string.empty, true);

        if(RegistrationRequest.getInstance().getSixteenOrOlder()){
            loginPostalCodeBlock.setVisibility(View.VISIBLE);
            dataText.setVisibility(View.VISIBLE);
            privacyText.setVisibility(View.VISIBLE);
        }else{
            loginPostalCodeBlock.setVisibility(View.GONE);
            dataText.setVisibility(View.GONE);
            privacyText.setVisibility(View.GONE);
        }
    }

    /**
     * Makes a linked part clickable in each of the three notices. Each text gets an inert span
     * before the link and an active span on the link itself, and LinkMovementMethod lets the spans
     * receive taps.
     */
    @AfterViews
    void setSpans(){
        String helpString = getString(R.string.welcome_help);
        Spannable spanHelp = new SpannableString(helpString);
        // The string is searched for itself, so the index is 0 and the end is its full length: the
        // first span covers nothing and the link spans the whole help text.
        int startHelpIndex = helpString.indexOf(getString(R.string.welcome_help));
        int endHelpIndex = startHelpIndex + getString(R.string.welcome_help).length();
        // Empty onClick and updateDrawState, so text under this span gets no link colour or
        // underline and ignores taps.
        spanHelp.setSpan(new ClickableSpan() {
            public void onClick(View textView) {}
            public void updateDrawState(TextPaint ds) {}
        }, 0, startHelpIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanHelp.setSpan(new ClickableSpan() {
            public void onClick(View textView) { ((WelcomeActivity_)getActivity()).openCustomTab(Uri.parse(getString(R.string.url_help)), 0); }
        }, startHelpIndex, endHelpIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        helpText.setText(spanHelp);
        helpText.setMovementMethod(LinkMovementMethod.getInstance());

        String termsPrivacyString = getString(R.string.welcome_login_terms_privacy);
        Spannable spanPrivacy = new SpannableString(termsPrivacyString);
        // The resource must contain this word. If it does not, indexOf gives -1, and setSpan
        // rejects a range that runs from 0 to -1.
        int startIndexPrivacy = termsPrivacyString.indexOf("privacyverklaring");
        // 17 is the character count of "privacyverklaring", so the link covers exactly that word.
        int endIndexPrivacy = startIndexPrivacy + 17;//privacyverklaring
        spanPrivacy.setSpan(new ClickableSpan() {
            public void onClick(View textView) {}
            public void updateDrawState(TextPaint ds) {}
        }, 0, startIndexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanPrivacy.setSpan(new ClickableSpan() {
            public void onClick(View textView) { ((WelcomeActivity_)getActivity()).openCustomTab(Uri.parse(getString(R.string.url_privacypolicy)), 0); }
        }, startIndexPrivacy, endIndexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(spanPrivacy);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        String dataString = getString(R.string.welcome_login_data);
        Spannable spanData = new SpannableString(dataString);
        // As with the help text, this gives 0 and the full length, so the whole data notice
        // becomes the link.
        int startIndexData = dataString.indexOf(getString(R.string.welcome_login_data));
        int endIndexData = startIndexData + getString(R.string.welcome_login_data).length();
        spanData.setSpan(new ClickableSpan() {
            public void onClick(View textView) {}
            public void updateDrawState(TextPaint ds) {}
        }, 0, startIndexData, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanData.setSpan(new ClickableSpan() {
            public void onClick(View textView) {
                // Opens a bundled HTML file in the app's own web view, not in a custom tab.
                WebViewActivity_.intent(getActivity()).local(true).inputFile("waarvoor_gegevens.html").start();
            }
        }, startIndexData, endIndexData, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dataText.setText(spanData);
        dataText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Attaches the validation listeners and the filters to the postal code field. Its views must
     * already be bound, which is why it runs after view injection.
     */
    @AfterViews
    void setEmailWatcher(){
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit counts as a new attempt, so the next focus loss may show the error
                // dialog again.
                shownError = false;
                boolean isValidPostalCode = false;
                if(RegistrationRequest.getInstance().getSixteenOrOlder()) {
                    isValidPostalCode = (loginPostalCode.getText().toString().trim().length() > 0 &&
                            isValidPostalCode(loginPostalCode.getText().toString()));
                }else{
                    // When the field is hidden no postal code is required, so the button stays
                    // usable.
                    isValidPostalCode = true;
                }

                if(isValidPostalCode){
                    loginButton.setEnabled(true);
                }else{
                    loginButton.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Identity check against the field's own Editable, so the trim and length test
                // below always read the text being edited.
                if(s == loginPostalCode.getText()) {
                    // Once four digits are present but invalid, e.g. "0123", dropping focus fires
                    // the focus listener below, which shows the error at once without waiting for
                    // the user to leave the field.
                    if(loginPostalCode.getText().toString().trim().length() == 4 && !isValidPostalCode(loginPostalCode.getText().toString())){
                        loginPostalCode.clearFocus();
                    }
                }
            }
        };
        loginPostalCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Skips the dialog when one has already been shown for the current text.
                if(shownError)return;

                if (!hasFocus) {
                    // The generated subclass sets this field to null when the view is destroyed,
                    // and a focus change can still arrive after that.
                    if (loginPostalCode == null) return;
                    if (!isValidPostalCode(loginPostalCode.getText().toString())) {
                        shownError = true;
                        app.dialog.dialog(getActivity(), null, R.string.login_error_postal_code);
                    }
                }
            }
        });
        loginPostalCode.addTextChangedListener(textWatcher);
        // Drops a typed space. Only a source that is exactly one space is removed; a space inside
        // longer pasted text passes through.
        InputFilter postalCodeFilter = new InputFilter(){
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
                return source.toString().equalsIgnoreCase(" ") ? "" : source;
            }
        };
        // Setting filters replaces any filters from the layout, so the four-character limit is set
        // here along with the space filter.
        loginPostalCode.setFilters(new InputFilter[]{ postalCodeFilter, new InputFilter.LengthFilter(4)});
    }

    /**
     * Accepts exactly four digits with a first digit from 1 to 9: "1000" matches, while "0999",
     * "123" and "12345" do not. The pattern is compiled again on every call.
     */
    public boolean isValidPostalCode(String param) {
        Pattern pattern = Pattern.compile("^[1-9]{1}[0-9]{3}$");
        Matcher m = pattern.matcher(param);
        return m.matches();
    }

    /**
     * Sends the stored email and the current field text, even when the field is hidden, plus the
     * two consent flags from the shared request.
     */
    @Click(R.id.loginButton)
    void clickButton(){
        RegistrationRequest request = RegistrationRequest.getInstance();
        app.API.login(new JSONCallback() {
            @Override
            public void onResultRecieved(JSONObject object) {
                try {
                    // Any failure here, such as a missing "response" or "hash" key, goes to
                    // onException. It is not an APIException, so it shows the connection error.
                    loginDone(object.getJSONObject("response").getString("hash"));
                } catch (Exception e) {onException(e);}
            }
            @Override
            public void onException(Exception e) {
                // Starts as the API's numeric code and is then replaced by a string resource id.
                // If errorCode cannot be read it stays -1, which leads to the general explanation
                // message.
                int error = -1;
                if(e instanceof APIException){
                    try {error = ((APIException) e).getObject().getInt("errorCode");} catch (JSONException e1) {e1.printStackTrace();}
                    if(error == 10){
                        error = R.string.login_error_10;
                    }else if(error == 20){
                        error = R.string.login_error_20;
                        // Code 20 reuses the stored login email for the confirmation step and
                        // pushes that screen. The dialog below is still shown on top of it.
                        RegistrationRequest request = RegistrationRequest.getInstance();
                        request.setEmail(authPref.loginEmail().get());
                        ((WelcomeActivity_) getActivity()).setRegistrationRequest(request);
                        ((WelcomeActivity_) getActivity()).addFragmentOnTop(new RegisterConfirmFragment_());
                    }else{error = R.string.general_error_explanation;}
                }else{error = R.string.general_error_connection;}
                // Reached on every failure path, so exactly one dialog appears per failed login.
                app.dialog.dialog(getActivity(), null, error);
            }
        }, authPref.loginEmail().get(),
                loginPostalCode.getText().toString(),
                request.getSixteenOrOlder(),
                request.getMarketingCookies());
    }
    /**
     * The support-library UiThread is a marker for lint tools; it does not move the call onto the
     * main thread.
     */
    @UiThread
    void loginDone(@Nullable final String hash){
        // The hash of this login replaces any stored one, which may no longer be valid.
        authPref.hash().put(hash);
        // Clears both the persisted book id and the in-memory book, so the next account starts
        // with no book loaded.
        if(app.readingPreferences.bookID().exists())app.readingPreferences.bookID().remove();
        app.loadedBook = null;app.loadedBookID = -1;
        ((WelcomeActivity_)getActivity()).continueToMainApp();
    }
}
