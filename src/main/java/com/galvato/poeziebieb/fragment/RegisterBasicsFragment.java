/*
 * Runs the first registration screen, which collects an email address, an optional postal code and
 * two opt-in checkboxes, then checks the address with the server before moving on. Which fields
 * are shown depends on the age flag in the shared RegistrationRequest singleton, and that flag is
 * read again on each resume. One TextWatcher on both inputs decides whether the register button is
 * enabled. Focus listeners show error dialogs, limited by the static shownError flag. A click
 * fills the singleton, hands it to the activity and calls validateEmail; the reply decides between
 * nextScreen and an error dialog.
 */
package com.galvato.poeziebieb.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.util.PatternsCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.activity.WebViewActivity_;
import com.galvato.poeziebieb.activity.WelcomeActivity_;
import com.galvato.poeziebieb.helpers.APIException;
import com.galvato.poeziebieb.helpers.JSONCallback;
import com.galvato.poeziebieb.objects.RegistrationRequest;
import com.galvato.vakantiebieb.R;

import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_register_basics)
public class RegisterBasicsFragment extends Fragment {

    @App
    PoezieBiebApplication app;
    @ViewById
    TextView registerDataUsage;
    @ViewById
    TextView registerPrivacy;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * This runs on every resume, so a change to the age flag made on another screen shows up here.
     * Under sixteen the postal code and digital news rows are hidden and the no-email note is
     * shown; otherwise it is the reverse. It also creates the analytics instance that nextScreen
     * needs.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((WelcomeActivity_)getActivity()).setToolbar(R.string.welcome_intro_register_button, true);
        if(!RegistrationRequest.getInstance().getSixteenOrOlder()) {
            registerPostalCodeBlock.setVisibility(View.GONE);
            registerNewsDigitalBlock.setVisibility(View.GONE);
            registerNoEmail.setVisibility(View.VISIBLE);
        } else {
            registerPostalCodeBlock.setVisibility(View.VISIBLE);
            registerNewsDigitalBlock.setVisibility(View.VISIBLE);
            registerNoEmail.setVisibility(View.GONE);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.logEvent("custom_registered", null);
    }

    @ViewById
    TextView registerHelp;
    @AfterViews
    void setupSpansAndCheckboxes() {

        AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();

        // Links are only made clickable when no accessibility service is active
        if(!isAccessibilityEnabled) {
            String helpText = getString(R.string.welcome_help);
            SpannableString ss;
            int start;
            int end;
            ss = new SpannableString(helpText);
            // The text searched for is the whole resource string, so start is 0 and end is its
            // length. A 30-character help text therefore gets the link span 0..30.
            start = helpText.indexOf(getString(R.string.welcome_help));
            end = start + getString(R.string.welcome_help).length();

            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {

                }
            }, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Opens the help URL through the hosting WelcomeActivity_, so the fragment must still
            // be attached to that activity when the link is tapped.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    ((WelcomeActivity_)getActivity()).openCustomTab(Uri.parse(getString(R.string.url_help)), 0);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            registerHelp.setText(ss);
            // Without LinkMovementMethod the ClickableSpan is drawn but does not react to taps.
            registerHelp.setMovementMethod(LinkMovementMethod.getInstance());

            String dataUsageText = getString(R.string.welcome_register_details_datausage);
            ss = new SpannableString(dataUsageText);
            // Same trace as the help text: the whole string becomes a link that opens the local
            // waarvoor_gegevens.html page in WebViewActivity_.
            start = dataUsageText.indexOf(getString(R.string.welcome_register_details_datausage));
            end = start + getString(R.string.welcome_register_details_datausage).length();

            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    WebViewActivity_.intent(getActivity()).local(true).inputFile("waarvoor_gegevens.html").start();
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            registerDataUsage.setText(ss);
            registerDataUsage.setMovementMethod(LinkMovementMethod.getInstance());

            String privacytText = getString(R.string.welcome_register_basics_privacy);
            ss = new SpannableString(privacytText);
            // Only the word privacyverklaring is linked, so the resource text must contain it. For
            // example, at index 40 the span covers 40..57, because the word has 17 characters.
            start = privacytText.indexOf("privacyverklaring");
            end = start + "privacyverklaring".length();

            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    ((WelcomeActivity_)getActivity()).openCustomTab(Uri.parse(getString(R.string.url_privacypolicy)), 0);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            registerPrivacy.setText(ss);
            registerPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        }

        // Tapping a label toggles its checkbox, so the label works the same as the box itself.
        registerMemberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerMemberCheckBox.setChecked(!registerMemberCheckBox.isChecked());
            }
        });
        registerNewsDigitalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerNewsDigitalCheckBox.setChecked(!registerNewsDigitalCheckBox.isChecked());
            }
        });
    }

    /**
     * Static, so it is shared by every instance of this fragment and survives view recreation. A
     * focus-loss error dialog sets it, and any text change in either field clears it. While it is
     * set, both focus listeners stay silent, so the dialog does not repeat as focus moves between
     * fields.
     */
    static boolean shownError;

    @ViewById(R.id.registerEmail)
    TextInputEditText emailAddress;
    @ViewById
    TextInputEditText registerPostalCode;

    @ViewById
    AppCompatCheckBox registerMemberCheckBox;
    @ViewById
    TextView registerMemberText;

    @ViewById
    AppCompatCheckBox registerNewsDigitalCheckBox;
    @ViewById
    TextView registerNewsDigitalText;

    @ViewById
    TextView registerNoEmail;
    @ViewById
    LinearLayout registerNewsDigitalBlock;
    @ViewById
    LinearLayout registerPostalCodeBlock;

    @ViewById(R.id.registerButton)
    Button registerButton;
    @AfterViews
    void setEmailWatcher() {

        // One watcher serves both fields. afterTextChanged tells which field changed only by
        // comparing the Editable by identity.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                shownError = false;
                // The button is enabled only when the email is non-empty and passes
                // isValidEmailAddress. For users sixteen or older the postal code must also be
                // non-empty and pass isValidPostalCode; under sixteen it is ignored. Example: a
                // sixteen-plus user with a valid address and postal code 012 keeps a disabled
                // button.
                boolean valid = emailAddress.getText().toString().trim().length() > 0;
                if(valid ) {
                    valid = isValidEmailAddress(emailAddress.getText().toString());
                }
                if(valid) {
                    if(RegistrationRequest.getInstance().getSixteenOrOlder()) {
                        valid = registerPostalCode.getText().toString().trim().length() > 0;
                        if (valid) {
                            valid = isValidPostalCode(registerPostalCode.getText().toString());
                        }
                    }
                }

                if(valid) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once the postal code reaches four characters, the length filter's maximum, and
                // fails the pattern, focus is cleared. That fires the postal code focus listener,
                // which shows its error dialog, because the edit has just reset shownError.
                // Example: 0123 clears focus, 1234 does not.
                if(editable == registerPostalCode.getText()) {
                    if(registerPostalCode.getText().toString().trim().length() == 4) {
                        if (!isValidPostalCode(registerPostalCode.getText().toString())) {
                            registerPostalCode.clearFocus();
                        }
                    }
                }

            }
        };
        emailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(shownError) return;

                if (!hasFocus) {
                    if(emailAddress == null) return;
                    if (!isValidEmailAddress(emailAddress.getText().toString())) {
                        shownError = true;
                        app.dialog.dialog(RegisterBasicsFragment.this.getActivity(), null, R.string.login_error_email);
                    }
                }
            }
        });
        registerPostalCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(shownError) return;

                if (!hasFocus) {
                    if(registerPostalCode == null) return;
                    if (!isValidPostalCode(registerPostalCode.getText().toString())) {
                        shownError = true;
                        app.dialog.dialog(RegisterBasicsFragment.this.getActivity(), null, R.string.login_error_postal_code);
                    }
                }
            }
        });
        emailAddress.addTextChangedListener(watcher);
        registerPostalCode.addTextChangedListener(watcher);

        // Drops typed spaces
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return source.toString().equalsIgnoreCase(" ") ? "" : source;
            }
        };
        emailAddress.setFilters(new InputFilter[]{filter});
        registerPostalCode.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
    }

    public boolean isValidEmailAddress(String email) {
        return Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$")
                .matcher(email).matches();
    }
    /**
     * It receives the postal code text and accepts four digits whose first digit is not zero. 1000
     * to 9999 match; 0999 and 123 do not.
     */
    public boolean isValidPostalCode(String email) {
        return Pattern.compile("^[1-9]{1}[0-9]{3}$")
                .matcher(email).matches();
    }


    /**
     * The address is checked again here, this time against PatternsCompat.EMAIL_ADDRESS rather
     * than isValidEmailAddress. If that check fails, the email error is shown and no request is
     * sent.
     */
    @Click(R.id.registerButton)
    void clickButton() {

        String email = emailAddress.getText().toString();
        if(email.length() == 0 || !PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) {
            app.dialog.dialog(getActivity(), null, R.string.login_error_email);
            return;
        }

        // The inputs are written into the same singleton that onResume reads, and that object is
        // handed to the activity, so later screens see these values. The postal code is stored
        // even when its row is hidden.
        RegistrationRequest request = RegistrationRequest.getInstance();
        request.setEmail(email);
        request.setMember(registerMemberCheckBox.isChecked());
        request.setNewsDigital(registerNewsDigitalCheckBox.isChecked());
        request.setPostalCode(registerPostalCode.getText().toString());
        ((WelcomeActivity_)getActivity()).setRegistrationRequest(request);

        app.API.validateEmail(new JSONCallback() {
            @Override
            public void onResultRecieved(JSONObject object) {
                nextScreen();
            }

            @Override
            public void onException(Exception e) {
                // Error mapping: errorCode 10 shows register_error10. Code 11 advances exactly
                // like a successful reply. Code 20 shows the email error. Any other code,
                // including -1 when errorCode can't be read, gets the general explanation. A
                // non-API exception gets the connection error.
                int message;
                if(e instanceof APIException) {
                    APIException ex = (APIException)e;
                    int code = -1;
                    try {
                        code = ex.getObject().getInt("errorCode");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    if(code == 10) {
                        message = R.string.register_error10;
                    } else if(code == 11) {
                        nextScreen();
                        return;
                    } else if(code == 20) {
                        message = R.string.login_error_email;
                    } else {
                        message = R.string.general_error_explanation;
                    }
                } else {
                    message = R.string.general_error_connection;
                }
                app.dialog.dialog(getContext(), null, message);
            }
        }, email);
    }

    /**
     * Uses mFirebaseAnalytics from onResume, so it must only run after the fragment has resumed.
     * It logs custom_activated and lets the activity start the next registration step.
     */
    void nextScreen() {
        mFirebaseAnalytics.logEvent("custom_activated", null);
        ((WelcomeActivity_)getActivity()).startRegistration();
    }
}
