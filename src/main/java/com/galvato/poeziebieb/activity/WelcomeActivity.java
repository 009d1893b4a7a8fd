/*
 * Runs the sign-in and registration flow as a stack of fragment steps in one container, starting
 * with either the postal-code step or the welcome step. The steps call back into this activity to
 * push the next step, to send the registration, to open links and to enter the bookshelf. They
 * share one RegistrationRequest through its getter and setter. Pushed steps go on the back stack,
 * and both Back and the Up button unwind them one at a time.
 */
package com.galvato.poeziebieb.activity;

import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.fragment.PostalCodeFragment_;
import com.galvato.poeziebieb.fragment.RegisterConfirmFragment_;
import com.galvato.poeziebieb.fragment.RegisterDetailsFragment;
import com.galvato.poeziebieb.fragment.RegisterDetailsFragment_;
import com.galvato.poeziebieb.fragment.WelcomeFragment_;
import com.galvato.poeziebieb.helpers.APIException;
import com.galvato.poeziebieb.helpers.JSONCallback;
import com.galvato.poeziebieb.helpers.customtabs.CustomTabActivityHelper;
import com.galvato.poeziebieb.helpers.customtabs.WebViewFallback;
import com.galvato.poeziebieb.objects.RegistrationRequest;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * Hosts the log-in and registration steps, one fragment at a time on a back stack.
 */
@EActivity(R.layout.activity_welcome)
public class WelcomeActivity extends AppCompatActivity {

    @App
    PoezieBiebApplication app;

    @Pref
    AuthenticationPreferences_ authPref;

    @ViewById
    Toolbar toolbar;

    /**
     * Starts as the RegistrationRequest instance returned by getInstance; the steps fill it in,
     * and startRegistration sends it as JSON.
     */
    private RegistrationRequest request = RegistrationRequest.getInstance();

    /**
     * A known login e-mail only needs its postal code; everyone else starts on the welcome step.
     */
    @AfterViews
    void setupSteps() {
        setSupportActionBar(toolbar);
        // After recreation the fragment manager restores the current step, so the first step is
        // added only to an empty container; adding it again would stack two steps.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            Fragment first = authPref.loginEmail().exists() ? new PostalCodeFragment_() : new WelcomeFragment_();
            getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, first).commit();
        }
    }

    /**
     * Each step sets its own title and whether Up is shown.
     */
    public void setToolbar(int titleRes, boolean showUp) {
        getSupportActionBar().setTitle(titleRes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
    }

    @UiThread
    public void addFragmentOnTop(Fragment fragment) {
        // replace plus addToBackStack lets Back bring the previous step back, and @UiThread lets
        // callbacks call this from any thread.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up steps back like Back: to the previous step, or out of the screen from the first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first step leads to the details step; the details step sends the registration and then
     * shows the confirm step.
     */
    @UiThread
    public void startRegistration() {
        // The step currently in the container decides the branch: anything but the details step
        // pushes that step and stops, so the request is sent only from the details step.
        if (!(getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof RegisterDetailsFragment)) {
            addFragmentOnTop(new RegisterDetailsFragment_());
            return;
        }
        JSONCallback callback = new JSONCallback() {
            @Override
            public void onResultRecieved(JSONObject object) {
                addFragmentOnTop(new RegisterConfirmFragment_());
            }

            @Override
            public void onException(Exception e) {
                // An APIException gets the general explanation message, and any other exception
                // gets the connection message.
                int message = (e instanceof APIException) ? R.string.general_error_explanation : R.string.general_error_connection;
                app.dialog.dialog(WelcomeActivity.this, null, message);
            }
        };
        // Failures while building the JSON or starting the call go to the same error dialog as
        // failures reported through the callback.
        try {
            app.API.register(callback, request.toJSON());
        } catch (Exception e) {
            callback.onException(e);
        }
    }

    @UiThread
    public void continueToMainApp() {
        // Records this build's edition string before leaving the flow.
        authPref.edition().put(getString(R.string.edition));
        Intent mainIntent = BookshelfActivity_.intent(this).get();
        // Clearing the top and finishing here removes the welcome flow from the back stack, so
        // Back from the bookshelf does not return to it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    /**
     * The steps open their links with no timed return, so seconds is not used here.
     */
    public void openCustomTab(Uri url, int seconds) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(ContextCompat.getColor(this, R.color.main_white_toolbar))
                .setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.main_white_dark))
                .build();
        // The helper is given a WebViewFallback as its fallback for opening the link.
        CustomTabActivityHelper.openCustomTab(this, customTabsIntent, url, new WebViewFallback());
    }

    public RegistrationRequest getRegistrationRequest() {
        return request;
    }

    /**
     * Replaces the shared request for all later steps and for startRegistration.
     */
    public void setRegistrationRequest(RegistrationRequest request) {
        this.request = request;
    }
}
