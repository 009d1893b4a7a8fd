/*
 * Screen where the user accepts the terms before continuing. The toolbar shows an up arrow, and
 * the up arrow and the back key both return to AgeActivity_. Ticking the terms checkbox enables
 * the continue button. Unless accessibility is on, the privacy, cookies and terms texts each get
 * one tappable keyword that opens a web page in a custom tab. Continue records that marketing
 * cookies are off, both in the preferences and in the registration request, then opens
 * WelcomeActivity_ and closes this screen.
 */
package com.galvato.poeziebieb.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.UiThread;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.helpers.customtabs.CustomTabActivityHelper;
import com.galvato.poeziebieb.helpers.customtabs.WebViewFallback;
import com.galvato.poeziebieb.objects.RegistrationRequest;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.agreement_activity)
public class AgreementActivity
        extends AppCompatActivity {

    @App
    PoezieBiebApplication app;
    @Pref
    AuthenticationPreferences_ authPref;
    @ViewById
    Toolbar toolbar;
    @ViewById
    AppCompatCheckBox loginTermsCheckBox;
    @ViewById
    TextView loginTermsText;
    @ViewById(R.id.continueButton)
    Button continueButton;
    @ViewById
    TextView privacyText;
    @ViewById
    TextView cookiesText;

    @Override
    public void onResume() {
        super.onResume();
    }

    @AfterViews
    void setupToolbar() {
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was just called
        // with the bound toolbar.
        getSupportActionBar().setTitle(R.string.welcome_login_confirmterms);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is routed through onBackPressed, so the up arrow and the back key take the
                // same path to AgeActivity_.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Click
    void continueButton () {
        // Marketing cookies are always stored as false here. The value goes both to the saved
        // preference and to the shared RegistrationRequest instance.
        authPref.marketingCookies().put(false);
        RegistrationRequest.getInstance().setMarketingCookies(false);
        startActivity(WelcomeActivity_.intent(this).get());
        // finish removes this screen, so back from WelcomeActivity_ does not return here.
        finish();
    }

    @AfterViews
    void setupSpansAndCheckboxes() {
        loginTermsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The enabled state of the button mirrors the checkbox on every change. The state
                // before the first change comes from the layout.
                if (b) {
                    continueButton.setEnabled(true);
                } else {
                    continueButton. setEnabled(false);
                }
            }
        });

        //Check for accessibility
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        boolean accessibilityEnabled = accessibilityManager.isEnabled();
        boolean isExploreByTouchEnabled = accessibilityManager.isTouchExplorationEnabled();

        // With accessibility on, none of the spans or movement methods are set, so the three
        // TextViews keep whatever text the layout gives them.
        if (!accessibilityEnabled) {
            //Privacy text
            String theHtmlString = getString(R.string.welcome_login_terms_privacy);
            SpannableString ss = new SpannableString(theHtmlString);
            final String keyword = "privacyverklaring";
            // Two spans split the text at the keyword. For example, with the keyword at index 10,
            // the first span covers [0,10) and the second covers [10,27), because the keyword is
            // 17 characters long. Any text after the keyword gets no span.
            int keywordStart = theHtmlString.indexOf(keyword);

            //To unset links
            ClickableSpan clickableSpanOne = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    //Do nothing
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                }
            };
            ss.setSpan(clickableSpanOne, 0, keywordStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //Now custom link
            ClickableSpan clickableSpanTwo = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    openCustomTab(Uri.parse(getString(R.string.url_privacypolicy)));
                }
            };
            ss.setSpan(clickableSpanTwo, keywordStart, (keywordStart + keyword.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            privacyText.setText(ss);
            // LinkMovementMethod is needed for taps on a ClickableSpan to reach its onClick.
            // Without it, a TextView ignores span clicks.
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());

            //Cookies text
            String cookiesHtmlString = getString(R.string.welcome_login_terms_cookies);
            SpannableString ssCookies = new SpannableString(cookiesHtmlString);
            final String cookiesKeyword = "Lees meer over onze cookies.";
            // The keyword is 28 characters long, so its span runs from cookiesKeywordStart to
            // cookiesKeywordStart plus 28.
            int cookiesKeywordStart = cookiesHtmlString.indexOf(cookiesKeyword);

            //To unset links
            ClickableSpan clickableSpanCookiesOne = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    //Do nothing
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                }
            };
            ssCookies.setSpan(clickableSpanCookiesOne, 0, cookiesKeywordStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //Now custom link
            ClickableSpan clickableSpanCookiesTwo = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    openCustomTab(Uri.parse(getString(R.string.url_cookies)));
                }
            };
            ssCookies.setSpan(clickableSpanCookiesTwo, cookiesKeywordStart, (cookiesKeywordStart + cookiesKeyword.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            cookiesText.setText(ssCookies);
            cookiesText.setMovementMethod(LinkMovementMethod.getInstance());

            //Terms text
            String termsHtmlString = getString(R.string.welcome_login_terms_hint);
            SpannableString ssTerms = new SpannableString(termsHtmlString);
            final String termsKeyword = "gebruiksvoorwaarden";
            int termsKeywordStart = termsHtmlString.indexOf(termsKeyword);

            //To unset uppper links
            ClickableSpan clickableSpanTermsOne = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    // A tap on the text before the terms keyword toggles the checkbox. That in
                    // turn fires the listener that enables or disables the continue button.
                    loginTermsCheckBox.setChecked(!loginTermsCheckBox.isChecked());
                }

                @Override
                public void updateDrawState(TextPaint ds) {

                }
            };
            ssTerms.setSpan(clickableSpanTermsOne, 0, termsKeywordStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //Now custom link
            ClickableSpan clickableSpanTermsTwo = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    openCustomTab(Uri.parse(getString(R.string.url_terms)));
                }
            };
            // The keyword is 19 characters long. Only this part opens the terms page. The text
            // before it toggles the checkbox instead.
            ssTerms.setSpan(clickableSpanTermsTwo, termsKeywordStart, (termsKeywordStart + termsKeyword.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            loginTermsText.setText(ssTerms);
            loginTermsText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @UiThread
    public void openCustomTab(Uri uri) {
        // The custom tab shows the page title, and its toolbars use the app's white toolbar
        // colours.
        CustomTabsIntent customTabIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, R.color.main_white_toolbar))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.main_white_dark))
                .build();

        // The helper receives the built intent, the URI and a WebViewFallback instance.
        CustomTabActivityHelper.openCustomTab(this, customTabIntent, uri, new WebViewFallback());
    }

    @Override
    public void onBackPressed() {
        // Back does not just pop this screen. It always starts AgeActivity_ with hidenews set to
        // true.
        Intent intent = AgeActivity_.intent(this).get();
        intent.putExtra("hidenews", true);
        // With CLEAR_TOP, if an AgeActivity_ is already in the task, the activities above it are
        // removed rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
