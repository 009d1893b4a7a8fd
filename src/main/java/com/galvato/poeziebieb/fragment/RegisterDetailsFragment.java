/*
 * Second registration step: it collects name, birth year and postal code, validates them, and
 * stores them in the activity's RegistrationRequest before starting registration. After the views
 * are bound, setupSpansAndRadiobuttons does three things. It turns the word "privacyverklaring" in
 * the privacy text into a link to the privacy policy URL, makes the whole data-usage text open a
 * local HTML page, and lets a tap on the postal code hint focus that field. clickButton checks the
 * fields in a fixed order and stops at the first failure with a dialog. Only when every check
 * passes does it fill the request and call startRegistration.
 */
package com.galvato.poeziebieb.fragment;

import android.net.Uri;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.activity.WebViewActivity_;
import com.galvato.poeziebieb.activity.WelcomeActivity_;
import com.galvato.poeziebieb.objects.RegistrationRequest;
import com.galvato.vakantiebieb.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_register_details)
public class RegisterDetailsFragment extends Fragment {
    @ViewById TextView registerPrivacy;
    @ViewById TextInputEditText registerFirstName;
    @ViewById TextInputEditText registerTussenvoegsel;
    @ViewById TextInputEditText registerLastName;
    @ViewById TextInputEditText registerBirthYear;
    @ViewById LinearLayout registerPostalCodeHint;
    @ViewById TextInputEditText registerPostalCode;
    @ViewById TextView registerDataUsage;
    @App PoezieBiebApplication app;

    @Override
    public void onResume() {
        // Each resume sets the activity's toolbar to the register title, so the title comes back
        // when this fragment returns to the front.
        super.onResume();
        ((WelcomeActivity_) getActivity()).setToolbar(R.string.welcome_intro_register_button, true);
    }

    @AfterViews
    void setupSpansAndRadiobuttons() {
        String privacyString = getString(R.string.welcome_register_basics_privacy);
        SpannableString privacyText = new SpannableString(privacyString);
        final String privayString = "privacyverklaring";
        // The span covers only the first occurrence of this word in the localized string, from its
        // index to its index plus its length.
        int privacyIndex = privacyString.indexOf(privayString);
        privacyText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((WelcomeActivity_) getActivity()).openCustomTab(Uri.parse(getString(R.string.url_privacypolicy)), 0);
            }
        }, privacyIndex, privacyIndex + privayString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerPrivacy.setText(privacyText);
        // LinkMovementMethod is what passes taps to the ClickableSpan; without it, clicks on the
        // span are not dispatched.
        registerPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        registerPostalCodeHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is forced visible only when the postal code field actually takes
                // focus.
                if (registerPostalCode.requestFocus()) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        String dataUsageString = getString(R.string.welcome_register_details_datausage);
        SpannableString dataUsageText = new SpannableString(dataUsageString);
        // Unlike the privacy text, this span covers the whole string, so a tap anywhere on it
        // opens the page.
        dataUsageText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity_.intent(getActivity())
                        .local(true)
                        .inputFile("waarvoor_gegevens.html")
                        .start();
            }
        }, 0, dataUsageString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerDataUsage.setText(dataUsageText);
        registerDataUsage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Click(R.id.registerButton)
    void clickButton() {
        // A name passes when it holds at least one ASCII letter anywhere: "123" is rejected, while
        // "Jo3" passes. Each failing check shows its own dialog and returns, so only the first
        // problem is reported.
        if (registerFirstName.getText().toString().length() == 0 || !registerFirstName.getText().toString().matches(".*[a-zA-Z].*")) {
            app.dialog.dialog(getActivity(), null, R.string.welcome_register_details_error_firstname);
            return;
        }

        if (registerLastName.getText().toString().length() == 0 || !registerLastName.getText().toString().matches(".*[a-zA-Z].*")) {
            app.dialog.dialog(getActivity(), null, R.string.welcome_register_details_error_lastname);
            return;
        }

        // The infix is optional. An empty field passes, but a non-empty value without a letter,
        // such as "123", triggers the general name error.
        if(!registerFirstName.getText().toString().matches(".*[a-zA-Z].*") ||
                !registerLastName.getText().toString().matches(".*[a-zA-Z].*") ||
                (registerTussenvoegsel.getText().toString().length() != 0 &&
                !registerTussenvoegsel.getText().toString().matches(".*[a-zA-Z].*"))) {
            app.dialog.dialog(getActivity(), null, R.string.welcome_register_details_error_name);
            return;
        }

        // Accepted years run from 1900 to 2001 inclusive; 1899 or 2002 shows the birth-year error.
        if(registerBirthYear.getText().toString().length() == 0 ||
            Integer.parseInt(registerBirthYear.getText().toString()) < 1900 ||
                Integer.parseInt(registerBirthYear.getText().toString()) > 2001) {
            app.dialog.dialog(getActivity(), null, R.string.welcome_register_details_error_birthyear);
            return;
        }

        if(registerPostalCode.getText().toString().length() == 0 ||
                !registerPostalCode.getText().toString().matches("^[1-9][0-9]{3}$")) {
            app.dialog.dialog(getActivity(), null, R.string.welcome_register_details_error_postalcode);
            return;
        }

        // The values are written into the activity's request object and set back on the activity
        // before startRegistration is called.
        RegistrationRequest registrationRequest = ((WelcomeActivity_) getActivity()).getRegistrationRequest();
        registrationRequest.setFirstName(registerFirstName.getText().toString());
        registrationRequest.setTussenvoegsel(registerTussenvoegsel.getText().toString());
        registrationRequest.setLastName(registerLastName.getText().toString());
        registrationRequest.setBirthYear(Integer.parseInt(registerBirthYear.getText().toString()));
        registrationRequest.setGender("M");
        registrationRequest.setPostalCode(registerPostalCode.getText().toString());
        ((WelcomeActivity_) getActivity()).setRegistrationRequest(registrationRequest);

        ((WelcomeActivity_) getActivity()).startRegistration();
    }
}
