/*
 * Extends PermissionActivity with the wiring it needs. It fills the preference and application
 * fields, binds the layout's views to fields, hooks up the continue button and offers builders
 * that start this class. onCreate makes this instance's notifier current while init_ and
 * super.onCreate run, then restores the previous one and sets the layout. Setting the layout fires
 * onViewChanged, which binds the views and only then calls setupToolbar and
 * setupSpansAndCheckboxes. The view fields are therefore still unset while super.onCreate runs.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.app.Fragment;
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

public final class PermissionActivity_ extends PermissionActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is static state. registerOnViewChangedListener in init_ adds this
        // activity to whichever notifier is current, so the swap must wrap init_. The restore puts
        // the earlier notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This still reaches onViewChanged after the restore, because the overridden
        // setContentView notifies onViewChangedNotifier_ directly.
        setContentView(R.layout.permission_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast. A layout view whose type differs from its field throws
        // ClassCastException at the assignment in onViewChanged, not here.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        authPref = new AuthenticationPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PoezieBiebApplication_.getInstance();
    }

    /**
     * Each setContentView variant notifies after the superclass call. Setting new content later
     * therefore re-binds every view field and re-runs both setup methods on the new hierarchy.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    /**
     * Each overload returns a builder whose intent names PermissionActivity_, so the activity that
     * starts gets the wiring in this class.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id the layout lacks leaves its field null. Here only continueButton is checked for
        // null before use.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        loginTermsCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.loginTermsCheckBox));
        loginPermissionCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.loginPermissionCheckBox));
        loginTermsText = ((TextView) hasViews.internalFindViewById(R.id.loginTermsText));
        continueButton = ((Button) hasViews.internalFindViewById(R.id.continueButton));
        privacyText = ((TextView) hasViews.internalFindViewById(R.id.privacyText));
        cookiesText = ((TextView) hasViews.internalFindViewById(R.id.cookiesText));
        if (continueButton!= null) {
            continueButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    continueButton();
                }
            });
        }
        // This comes after every field is assigned, so both setup methods see the bound views.
        setupToolbar();
        setupSpansAndCheckboxes();
    }

    /**
     * Holds the intent for this activity and remembers which fragment, if any, started it, so the
     * result goes back to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, PermissionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached, because its activity becomes the builder's
            // context.
            super(fragment.getActivity(), PermissionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PermissionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
