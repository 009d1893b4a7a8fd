/*
 * Runs the confirmation screen shown after registration: it displays the registered email, lets
 * the user request the activation mail again, and logs in once the user confirms.
 * setupEmailAndHelp fills the email field from the activity's registration request.
 * resendConfirmationEmail and checkEmailConfirmed both send that stored value, so they depend on
 * it having run. A successful login stores the returned hash, forgets any saved or loaded book and
 * moves to the main app. API errors become dialogs chosen by errorCode.
 */
package com.galvato.poeziebieb.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galvato.poeziebieb.PoezieBiebApplication;
import com.galvato.poeziebieb.activity.WelcomeActivity_;
import com.galvato.poeziebieb.helpers.APIException;
import com.galvato.poeziebieb.helpers.JSONCallback;
import com.galvato.poeziebieb.objects.RegistrationRequest;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_register_confirm)
public class RegisterConfirmFragment extends Fragment {

    @App
    PoezieBiebApplication app;

    @Pref
    AuthenticationPreferences_ authPref;

    private String email;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Creates the analytics instance used after a successful login and logs custom_registered on
     * every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.logEvent("custom_registered", null);
        ((WelcomeActivity_)getActivity()).setToolbar(R.string.welcome_intro_register_button, true);
    }

    @AfterViews
    void setupEmailAndHelp() {
        // Cached in a field because both API calls below send it. This requires a WelcomeActivity_
        // host whose registration request is already set.
        email = ((WelcomeActivity_)getActivity()).getRegistrationRequest().getEmail();
        registerConfirmEmail.setText(email);


        AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled = am.isEnabled();
        boolean isExploreByTouchEnabled = am.isTouchExplorationEnabled();

        // The help link is only made clickable when no accessibility service is active
        if(!isAccessibilityEnabled) {

            String helpText = getString(R.string.welcome_register_confirm_help);
            SpannableString ss = new SpannableString(helpText);

            // The whole help text, from 0 to its length, is a single link to the register help
            // URL.
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    ((WelcomeActivity_) getActivity()).openCustomTab(Uri.parse(getString(R.string.url_registerhelp)), 0);
                }
            }, 0, helpText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            registerHelp.setText(ss);
            registerHelp.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @ViewById
    TextView registerConfirmEmail;
    @ViewById
    TextView registerHelp;

    @Click(R.id.resendConfirmationEmail)
    void resendConfirmationEmail() {
        // A reply opens the confirmation dialog. errorCode 10 shows login_error_10. Other codes,
        // or -1 when errorCode can't be read, show the general explanation, and non-API exceptions
        // show the connection error.
        app.API.resendActivationEmail(new JSONCallback() {
            @Override
            public void onResultRecieved(JSONObject object) {
                showResendConfirmation();
            }

            @Override
            public void onException(Exception e) {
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
                        message = R.string.login_error_10;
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
     * UiThread makes the dialog be built on the main thread even if the callback arrives on
     * another thread. It can't be cancelled with back or an outside tap; only OK closes it.
     */
    @UiThread
    void showResendConfirmation() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.welcome_register_confirm_resent)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
    }

    @Click(R.id.registerConfirmButton)
    void checkEmailConfirmed() {

        // The age and cookie flags come from the singleton while the email comes from the cached
        // field; the password is sent as an empty string.
        RegistrationRequest r = RegistrationRequest.getInstance();
        app.API.login(new JSONCallback() {
            @Override
            public void onResultRecieved(JSONObject object) {

                try {
                    // Any exception in this block is passed to onException. A JSONException from a
                    // missing response or hash is not an APIException, so it shows the connection
                    // error message.
                    authPref.hash().put(object.getJSONObject("response").getString("hash"));

                    // Clearing the stored book id, the loaded book and its id (reset to -1) means
                    // the main app starts without a previously opened book.
                    if (app.readingPreferences.bookID().exists()) {
                        app.readingPreferences.bookID().remove();
                    }

                    app.loadedBook = null;
                    app.loadedBookID = -1;

                    mFirebaseAnalytics.logEvent("custom_activated", null);
                    ((WelcomeActivity_) getActivity()).continueToMainApp();
                } catch (Exception e) {
                    onException(e);
                }
            }

            @Override
            public void onException(Exception e) {
                int message;
                if(e instanceof APIException) {
                    APIException ex = (APIException)e;
                    int code = -1;

                    try {
                        code = ex.getObject().getInt("errorCode");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // Only errorCode 20 has its own message; every other API error falls back to
                    // the general explanation.
                    if(code == 20) {
                        message = R.string.login_error_20;
                    } else {
                        message = R.string.general_error_explanation;
                    }
                } else {
                    message = R.string.general_error_connection;
                }
                app.dialog.dialog(getActivity(), null, message);
            }
        }, email, "", r.getSixteenOrOlder(), r.getMarketingCookies());
    }
}
