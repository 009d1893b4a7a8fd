/*
 * Terms screen that the user passes before the welcome screen or the bookshelf. The continue
 * button is enabled whenever a checkbox change leaves both boxes ticked. Pressing it stores
 * marketing cookies as off and starts the bookshelf or the welcome screen, depending on saved
 * login data. When accessibility is off, the privacy, cookie and terms texts get clickable spans
 * that open their URLs in a Custom Tab. Both back and the toolbar's up arrow lead to AgeActivity.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.UiThread;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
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

@EActivity(R.layout.permission_activity)
public class PermissionActivity extends AppCompatActivity {

    @ViewById(R.id.continueButton)
    protected Button continueButton;
    @ViewById
    protected TextView privacyText;
    @ViewById
    protected TextView cookiesText;
    @ViewById
    protected TextView loginTermsText;
    @ViewById
    protected AppCompatCheckBox loginTermsCheckBox;
    @ViewById
    protected AppCompatCheckBox loginPermissionCheckBox;
    @Pref
    protected AuthenticationPreferences_ authPref;
    @App
    protected PoezieBiebApplication app;
    @ViewById
    protected Toolbar toolbar;

    @Override
    public void onResume() {
        super.onResume();
    }

    @AfterViews
    void setupToolbar(){
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar, which is what makes getSupportActionBar return the
        // toolbar's action bar.
        getSupportActionBar().setTitle(R.string.welcome_login_confirmterms);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses onBackPressed, so it also starts AgeActivity instead of going up the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }

    }

    @Click
    protected void continueButton(){

        //Marketing cookies are switched off
        authPref.marketingCookies().put(false);
        // The off choice is written both to the saved preference and to the shared
        // RegistrationRequest instance.
        RegistrationRequest.getInstance().setMarketingCookies(false);

        // A saved hash together with a saved login email counts as logged in: that user goes to
        // the bookshelf with news hidden, after this build's edition string is saved. A user
        // missing either one is sent to the welcome screen.
        Intent i;

        //Show an activity depending on whether the user is logged in or not
        if (authPref.hash().exists() && authPref.loginEmail().exists()) {
            authPref.edition().put(getString(R.string.edition));
            i = BookshelfActivity_.intent(this).hideNews(true).get();
        }else{
            i = WelcomeActivity_.intent(this).get();
        }

        startActivity(i);

        // Finishing removes this screen, so pressing back on the next screen does not return here.
        finish();
    }

    @AfterViews
    void setupSpansAndCheckboxes(){

        // One listener serves both boxes and rereads both states on every change, so unticking
        // either box disables continue again.
        CompoundButton.OnCheckedChangeListener checkBoxHandler = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(loginTermsCheckBox.isChecked() && loginPermissionCheckBox.isChecked()){
                    continueButton.setEnabled(true);
                }else{
                    continueButton.setEnabled(false);
                }
            }
        };

        loginTermsCheckBox.setOnCheckedChangeListener(checkBoxHandler);
        loginPermissionCheckBox.setOnCheckedChangeListener(checkBoxHandler);




        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = manager.isEnabled();
        manager.isTouchExplorationEnabled();

        // With accessibility on, the three texts keep their plain layout strings and get no spans
        // or link handling.
        if(!isAccessibilityEnabled) {

            String fullPrivacy = getString(R.string.welcome_login_terms_privacy);
            SpannableString ss2 = new SpannableString(fullPrivacy);
            // The marker text must occur in the resource string: indexOf gives -1 otherwise, and
            // setSpan rejects a negative start.
            final int linkStart = fullPrivacy.indexOf("privacyverklaring");
            // The span before the link overrides updateDrawState with nothing, so that text is not
            // drawn as a link, and tapping it does nothing.
            ss2.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                }

                @Override
                public void onClick(View widget) {

                }
            }, 0, linkStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The link covers 17 characters from linkStart, the marker's length, so only that word
            // opens the privacy URL; with the marker at index 40 it spans 40 to 57.
            ss2.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(getString(R.string.url_privacypolicy));
                    openCustomTab(uri);
                }
            }, linkStart, linkStart + 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacyText.setText(ss2);
            // LinkMovementMethod passes taps on the text to the spans' onClick methods; without it
            // no span reacts.
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());


            String fullCookies = getString(R.string.welcome_login_terms_cookies);
            SpannableString ss3 = new SpannableString(fullCookies);
            // Same layout as the privacy text; 28 is the length of this marker sentence.
            final int linkStart2 = fullCookies.indexOf("Lees meer over onze cookies.");
            ss3.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                }

                @Override
                public void onClick(View widget) {

                }
            }, 0, linkStart2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss3.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(getString(R.string.url_cookies));
                    openCustomTab(uri);
                }
            }, linkStart2, linkStart2 + 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            cookiesText.setText(ss3);
            cookiesText.setMovementMethod(LinkMovementMethod.getInstance());




            String fullTerms = getString(R.string.welcome_login_terms_hint);
            SpannableString ss = new SpannableString(fullTerms);
            final int linkStart3 = fullTerms.indexOf("gebruiksvoorwaarden");
            // Tapping the text before the link toggles the terms checkbox, which also fires the
            // shared checkbox listener.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                }

                @Override
                public void onClick(View widget) {
                    loginTermsCheckBox.setChecked(!loginTermsCheckBox.isChecked());
                }
            }, 0, linkStart3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 19 is the length of this marker, so only that word opens the terms URL.
            ss.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    Uri uri = Uri.parse(getString(R.string.url_terms));
                    openCustomTab(uri);
                }
            }, linkStart3, linkStart3 + 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            loginTermsText.setText(ss);
            loginTermsText.setMovementMethod(LinkMovementMethod.getInstance());

        }
    }

    @UiThread
    public void openCustomTab(Uri uri) {

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, R.color.main_white_toolbar))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.main_white_dark))
                .build();

        CustomTabActivityHelper.openCustomTab(
                this, customTabsIntent, uri, new WebViewFallback());
    }

    @Override
    public void onBackPressed(){
        // Back always starts AgeActivity with hidenews set. CLEAR_TOP closes any activities above
        // an existing AgeActivity in the task, and finish closes this one.
        Intent i = AgeActivity_.intent(this).get();
        i.putExtra("hidenews", true);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
