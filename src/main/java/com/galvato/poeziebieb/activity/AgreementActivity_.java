/*
 * Subclass of AgreementActivity that fills its fields and views and adds a static intent builder.
 * onCreate swaps in this activity's own view-change notifier, creates the preferences and the
 * application reference, runs the base onCreate and then sets the layout. Setting the layout fires
 * onViewChanged, which binds every view, attaches the continue click handler, and then runs
 * setupToolbar and setupSpansAndCheckboxes in that order. No intent extras are read.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AgreementActivity_
    extends AgreementActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap lets init_ register this activity on its own notifier. Restoring the
        // previous notifier before setContentView keeps the later notification aimed at this
        // activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // authPref and app are set before the base onCreate, so they are already in place during
        // it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.agreement_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A view of the wrong type fails with ClassCastException where the caller
        // assigns the result.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        authPref = new AuthenticationPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PoezieBiebApplication_.getInstance();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after inflation, so views are rebound whichever
        // overload is used.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AgreementActivity_.IntentBuilder_ intent(Context context) {
        return new AgreementActivity_.IntentBuilder_(context);
    }

    public static AgreementActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AgreementActivity_.IntentBuilder_(fragment);
    }

    public static AgreementActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AgreementActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup can be null when the layout lacks that id. Only continueButton is checked
        // before use.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        loginTermsCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.loginTermsCheckBox));
        loginTermsText = ((TextView) hasViews.internalFindViewById(R.id.loginTermsText));
        continueButton = ((Button) hasViews.internalFindViewById(R.id.continueButton));
        privacyText = ((TextView) hasViews.internalFindViewById(R.id.privacyText));
        cookiesText = ((TextView) hasViews.internalFindViewById(R.id.cookiesText));
        // Without this null check, a layout missing the button would crash here instead of leaving
        // the handler unset.
        if (continueButton!= null) {
            continueButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AgreementActivity_.this.continueButton();
                }

            });
        }
        // setupToolbar runs before setupSpansAndCheckboxes. Both need the views bound just above.
        setupToolbar();
        setupSpansAndCheckboxes();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AgreementActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, AgreementActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context for the intent, so the fragment must
            // be attached when the builder is created.
            super(fragment.getActivity(), AgreementActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AgreementActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of precedence: support fragment, then platform fragment, then an Activity
            // context. A context that is not an Activity starts the activity without a result, and
            // requestCode is not used.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the builder's context, whichever branch launched the
            // activity.
            return new PostActivityStarter(context);
        }

    }

}
