/*
 * Runs the login step of the welcome flow, and the host activity must be WelcomeActivity_ because
 * getActivity() is cast to it. Whether the shared RegistrationRequest says the user is sixteen or
 * older decides two things: whether the postal-code field and the data and privacy notices are
 * shown, and whether the login button also needs a valid postal code besides a valid email.
 * Leaving a field with invalid input shows one error dialog. A button click sends the email, the
 * postal code and the request's flags to the API. A returned hash is stored and the loaded book is
 * cleared before the activity continues, while error code 20 pushes a registration-confirm screen.
 */
package com.galvato.poeziebieb.fragment;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.util.PatternsCompat;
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
import android.view.accessibility.AccessibilityManager;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for login
 */

@EFragment(R.layout.fragment_login)
public class LoginFragment extends Fragment {

	/**
	 * Static, so every instance shares it. Once a focus-loss dialog has been shown this stays
	 * true, blocking further dialogs until any text change in either field resets it, which gives
	 * at most one dialog per edit.
	 */
	static boolean shownError = false;

	/**
	 * Gives the dialog helper, the API client, the reading preferences and the loaded-book fields
	 * used below.
	 */
	@App
	PoezieBiebApplication app;

	/**
	 * Holds the login hash: clickButton checks whether it exists and loginDone overwrites it.
	 */
	@Pref
	AuthenticationPreferences_ authPref;
	
	@ViewById(R.id.loginEmail)
	TextInputEditText emailAddress;

	@ViewById
	LinearLayout loginPostalCodeBlock;
	@ViewById
	TextInputEditText loginPostalCode;

	@ViewById
	LinearLayout loginEmailBlock;

	@ViewById(R.id.loginButton)
	Button loginButton;

	@ViewById
	TextView dataText;
	@ViewById
	TextView privacyText;
	@ViewById
	TextView helpText;

	@Override
	public void onResume() {

		super.onResume();

		((WelcomeActivity_) getActivity()).setToolbar(R.string.welcome_intro_login_title, true);

		// Checked on every resume, so visibility follows whatever the RegistrationRequest
		// singleton holds at that moment.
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

	@AfterViews
	void setSpans() {

		// Spans are built only when no accessibility service is enabled; otherwise the three texts
		// keep the text the layout gives them and have no clickable parts.
		AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
		boolean accessibilityEnabled = am.isEnabled();
		boolean exploreEnabled = am.isTouchExplorationEnabled();

		if (!accessibilityEnabled) {

			{
				String termsPrivacyString = getString(R.string.welcome_help);
				SpannableString termsPrivacySpannable = new SpannableString(termsPrivacyString);

				// The whole string is searched for itself, so openStart is 0 and openEnd is its
				// length, and the link span covers the entire help text.
				int openStart = termsPrivacyString.indexOf(getString(R.string.welcome_help));
				int openEnd = openStart + getString(R.string.welcome_help).length();

				// Covers the text before the link with an empty click and an empty
				// updateDrawState, so that part is not drawn as a link; here the range is 0 to 0.
				termsPrivacySpannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Clicks are handle by a link movement listener
					}

					@Override
					public void updateDrawState(@NonNull TextPaint ds) {
						// We don't want a link style
					}
				}, 0, openStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Clicking anywhere in the help text opens the help URL in a custom tab through
				// the host activity.
				termsPrivacySpannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						((WelcomeActivity_) getActivity()).openCustomTab(Uri.parse(getString(R.string.url_help)), 0);
					}
				}, openStart, openEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Set text
				helpText.setText(termsPrivacySpannable);
				// Without LinkMovementMethod the TextView does not route touches to
				// ClickableSpan.onClick, so the links would not respond.
				helpText.setMovementMethod(LinkMovementMethod.getInstance());
			}

			{
				String termsPrivacyString = getString(R.string.welcome_login_terms_privacy);
				SpannableString termsPrivacySpannable = new SpannableString(termsPrivacyString);

				// 17 is the length of "privacyverklaring", so only that word becomes the link; for
				// example, in "Lees de privacyverklaring" openStart is 8 and openEnd 25. The
				// resource must contain the word, since a missing word gives -1 and an invalid
				// span range.
				int openStart = termsPrivacyString.indexOf("privacyverklaring");
				int openEnd = openStart + 17;

				termsPrivacySpannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Clicks are handle by a link movement listener
					}

					@Override
					public void updateDrawState(@NonNull TextPaint ds) {
						// We don't want a link style
					}
				}, 0, openStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				termsPrivacySpannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						((WelcomeActivity_) getActivity()).openCustomTab(Uri.parse(getString(R.string.url_privacypolicy)), 0);
					}
				}, openStart, openEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Set text
				privacyText.setText(termsPrivacySpannable);
				privacyText.setMovementMethod(LinkMovementMethod.getInstance());
			}


			{
				String dataString = getString(R.string.welcome_login_data);
				SpannableString dataSpannable = new SpannableString(dataString);

				// As with the help text, the string is searched for itself, so the whole data
				// notice is one link (0 to its length).
				int openStart = dataString.indexOf(getString(R.string.welcome_login_data));
				int openEnd = openStart + getString(R.string.welcome_login_data).length();

				dataSpannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(@NonNull View widget) {
						// Clicks are handle by a link movement listener
					}

					@Override
					public void updateDrawState(@NonNull TextPaint ds) {
						// We don't want a link style
					}
				}, 0, openStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				dataSpannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Opens a local HTML page in WebViewActivity rather than a custom tab.
						WebViewActivity_.intent(getActivity()).local(true).inputFile("waarvoor_gegevens.html").start();
					}
				}, openStart, openEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// Set text
				dataText.setText(dataSpannable);
				dataText.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	@AfterViews
	void setEmailWatcher() {

		// One watcher serves both fields. Each change in either field recomputes the button state
		// from both fields, so editing one field can enable or disable the button because of the
		// other.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shownError = false;
				boolean enabled = false;

				// Valid email (check because it's exception/error interruptive on focus out)
				if (emailAddress.getText().toString().trim().length() > 0 &&
						isValidEmailAddress(emailAddress.getText().toString())) {
					enabled = true;
				}else{
					enabled = false;
				}

				if(enabled) {
					// Users sixteen or older also need a valid postal code. Younger users, whose
					// postal field is hidden, need only the email.
					if (RegistrationRequest.getInstance().getSixteenOrOlder()) {
						// Lets do an extra check on validity
						if (loginPostalCode.getText().toString().trim().length() > 0 &&
								isValidPostalCode(loginPostalCode.getText().toString())) {
							enabled = true;
						}else{
							enabled = false;
						}
					} else {
						enabled = true;
					}
				}

				if (enabled) {
					loginButton.setEnabled(true);
				} else {
					loginButton.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				// If 4 digits entered, check without waiting for focus change
				if (s == loginPostalCode.getText() && loginPostalCode.getText().toString().trim().length() == 4) {
					if (!isValidPostalCode(loginPostalCode.getText().toString())) {
						loginPostalCode.clearFocus();
					}
				}
			}
		};

		// When loosing focus
		emailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Cancel if already shown
				if (shownError) {
					return;
				}

				if (!hasFocus) {
					// The view fields are set to null when the view is destroyed, so a late focus
					// event just returns.
					if (emailAddress == null) {
						return;
					}

					if (!isValidEmailAddress(emailAddress.getText().toString())) {
						shownError = true;
						app.dialog.dialog(getActivity(), null, R.string.login_error_email);
					}
				}
			}
		});

		// When loosing focus
		loginPostalCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// Cancel if already shown
				if (shownError) {
					return;
				}

				if (!hasFocus) {
					if (loginPostalCode == null) {
						return;
					}

					if (!isValidPostalCode(loginPostalCode.getText().toString())) {
						shownError = true;
						app.dialog.dialog(getActivity(), null, R.string.login_error_postal_code);
					}
				}
			}
		});

		emailAddress.addTextChangedListener(watcher);
		loginPostalCode.addTextChangedListener(watcher);

		// Prevent spaces
		InputFilter filter = new InputFilter() {

			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				return source.toString().equalsIgnoreCase(" ") ? "" : source;
			}
		};
		emailAddress.setFilters(new InputFilter[]{filter});
		// setFilters replaces any filters from the layout. LengthFilter(4) caps the code at four
		// characters, matching the four-digit pattern of isValidPostalCode.
		loginPostalCode.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(4)});
	}

	public boolean isValidEmailAddress(String email) {

		java.util.regex.Pattern p = java.util.regex.Pattern.compile("^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$");
		return p.matcher(email).matches();
	}

	public boolean isValidPostalCode(String postalCode) {

		// Accepts exactly four digits with a non-zero first digit, that is 1000 to 9999: "1000"
		// passes and "0999" fails.
		java.util.regex.Pattern p = java.util.regex.Pattern.compile("^[1-9]{1}[0-9]{3}$");
		if(!p.matcher(postalCode).matches()){
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Handles the login button: validates the email and logs in at the server
	 */
	@Click(R.id.loginButton)
	void clickButton() {

		final String email = emailAddress.getText().toString();

		// When a hash is already stored, no email check runs here. Otherwise the platform
		// PatternsCompat.EMAIL_ADDRESS pattern decides, not isValidEmailAddress.
		if (!authPref.hash().exists() && !PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) {
			app.dialog.dialog(getActivity(), null, R.string.login_error_email);
			return;
		}

		RegistrationRequest info = RegistrationRequest.getInstance();
		// Email and postal code are read from the views again at call time. The age and marketing
		// flags come from the shared RegistrationRequest.
		app.API.login(new JSONCallback() {

			@Override
			public void onResultRecieved(JSONObject object) {

				try {
					JSONObject response = object.getJSONObject("response");
					// Expects an object holding "response" with a string "hash". Any parse failure
					// goes to onException, and since it is not an APIException it shows the
					// connection error.
					loginDone(response.getString("hash"));
				} catch (Exception e) {
					onException(e);
				}
			}

			@Override
			public void onException(Exception e) {

				int stringID;
				if (e instanceof APIException) {
					// If the error object has no readable errorCode, error stays -1 and the
					// general error explanation is shown.
					int error = -1;
					try {
						error = ((APIException) e).getObject().getInt("errorCode");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (error == 10) {
						stringID = R.string.login_error_10;
					} else if (error == 20) {
						stringID = R.string.login_error_20;
						// Code 20 stores the typed email on the shared request and pushes
						// RegisterConfirmFragment_ on top; the login_error_20 dialog is still
						// shown afterwards.
						RegistrationRequest request = RegistrationRequest.getInstance();
						request.setEmail(email);
						((WelcomeActivity_) getActivity()).setRegistrationRequest(request);
						((WelcomeActivity_) getActivity()).addFragmentOnTop(new RegisterConfirmFragment_());

					} else {
						stringID = R.string.general_error_explanation;
					}
				} else {
					stringID = R.string.general_error_connection;
				}

				app.dialog.dialog(getActivity(), null, stringID);
			}
		}, emailAddress.getText().toString(), loginPostalCode.getText().toString(),
				info.getSixteenOrOlder(), info.getMarketingCookies());
	}

	/**
	 * This is the support-library annotation, which only marks the expected thread for lint; it
	 * does not move the call to the UI thread.
	 */
	@UiThread
	void loginDone(@Nullable String hash) {

		// The hash of this login replaces any stored one, which may belong to another user.
		authPref.hash().put(hash);
		// Remove stored book id
		if (app.readingPreferences.bookID().exists()) {
			// Removing the stored book id stops the previous session's book from being reopened
			// for the new login.
			app.readingPreferences.bookID().remove();
		}
		
		// Make sure that no book will be reused
		app.loadedBook = null;
		// Setting the id to -1 together with a null book means no loaded book is reused, so the
		// next reader opening has to load one afresh.
		app.loadedBookID = -1;
		
		((WelcomeActivity_) getActivity()).continueToMainApp();
	}
}
