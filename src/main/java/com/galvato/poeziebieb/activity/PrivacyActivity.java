/*
 * Shows the privacy and cookie texts with tappable links, plus a checkbox that stores the
 * marketing-cookie choice in app.auth. setupSpans runs once the views exist: it attaches the
 * checkbox listener and builds both spanned texts. Each onResume then reads the stored age flag
 * and cookie choice back into the views. Tapping a link passes a URL from a string resource to
 * openCustomTab.
 */
package com.galvato.poeziebieb.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.vakantiebieb.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_privacy)
public class PrivacyActivity extends DrawerActivity {
    @App PoezieBiebApplication app;

    @ViewById TextView privacyText;
    @ViewById TextView cookiesText;
    @ViewById TextView privacyIntroductionText;
    @ViewById LinearLayout privacyMarketingCookiesBlock;
    @ViewById AppCompatCheckBox privacyMarketingCookiesCheckBox;

    /**
     * Each constant is the length of the phrase searched for below and sets where that link span
     * ends. "privacyverklaring" has 17 characters, and the cookie phrase has 28 including its full
     * stop. Changing a phrase means changing its constant.
     */
    private static final int POLICY = 17;
    private static final int COOKIES = 28;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only an explicitly stored false swaps the intro text and hides the marketing block. A
        // missing flag leaves the layout's defaults.
        if (app.auth.sixteenOrOlder().exists()) {
            if (!app.auth.sixteenOrOlder().get()) {
                privacyIntroductionText.setText(getString(R.string.drawer_privacy_younger_than_sixteen));
                privacyMarketingCookiesBlock.setVisibility(View.GONE);
            }
        }

        // This only ever checks the box; a stored false or missing value leaves it as it is. The
        // listener is already attached, so setChecked(true) fires it and stores true again.
        if(app.auth.marketingCookies().exists() && app.auth.marketingCookies().get())
            privacyMarketingCookiesCheckBox.setChecked(true);
    }

    @Override
    void setupToolbar() {
        // The parent's toolbar setup runs first, so the empty title set next is the one that
        // stays.
        super.setupToolbar();
        getSupportActionBar().setTitle("");
    }

    @AfterViews
    void setupSpans() {
        privacyMarketingCookiesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Writes the box's state on every change, including changes made in code, so the
                // preference follows the checkbox.
                app.auth.marketingCookies().put(compoundButton.isChecked());
            }
        });

        // Part 1: Privacy
        String privacyTermsText = getString(R.string.welcome_login_terms_privacy);
        SpannableString privacySpannableString = new SpannableString(privacyTermsText);
        // The resource text must contain this phrase. The two spans split the string at its start:
        // plain text before it, and a link of POLICY characters from it.
        int privacyPolicyStart = privacyTermsText.indexOf("privacyverklaring");

        // Span text as normal
        privacySpannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
            }
        }, 0, privacyPolicyStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Span privacy policy url
        privacySpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openCustomTab(Uri.parse(getString(R.string.url_privacypolicy)));
            }

        }, privacyPolicyStart, privacyPolicyStart + POLICY, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyText.setText(privacySpannableString);
        // LinkMovementMethod routes touches to the ClickableSpans. Without it the links do not
        // respond.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        // Part 2: Cookies
        String cookiesTermsText = getString(R.string.welcome_login_terms_cookies);
        SpannableString cookiesSpannableString = new SpannableString(cookiesTermsText);
        // Same split as above. The phrase must occur in the resource, and the link covers COOKIES
        // characters from its start.
        int cookiesPolicyStart = cookiesTermsText.indexOf("Lees meer over onze cookies.");

        // Span text as normal
        cookiesSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
            }

            @Override
            public void onClick(View widget) {
            }
        }, 0, cookiesPolicyStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Span cookies url
        cookiesSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openCustomTab(Uri.parse(getString(R.string.url_cookies)));
            }

        }, cookiesPolicyStart, cookiesPolicyStart + COOKIES, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        cookiesText.setText(cookiesSpannableString);
        cookiesText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
