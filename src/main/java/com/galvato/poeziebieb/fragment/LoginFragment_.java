/*
 * Wires LoginFragment to its layout and dependencies. onCreate injects the preferences and the
 * application and registers this fragment as a view-changed listener. onCreateView inflates
 * fragment_login, and onViewCreated then triggers onViewChanged, which looks up the views, binds
 * the button click and only then calls setSpans and setEmailWatcher. onDestroyView drops every
 * view reference, and the nested builder creates instances with an arguments bundle.
 */
package com.galvato.poeziebieb.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
    extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier while init_ runs makes
        // registerOnViewChangedListener attach to it. Restoring the previous notifier afterwards
        // keeps other objects' registrations separate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no content view, so every lookup
        // yields null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns no view by default, so in that case the layout is inflated
        // here without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references after the view is gone stops the fragment from holding dead
        // views; the null checks in LoginFragment's focus listeners rely on this.
        contentView_ = null;
        loginEmailBlock = null;
        emailAddress = null;
        loginPostalCode = null;
        helpText = null;
        loginPostalCodeBlock = null;
        dataText = null;
        privacyText = null;
        loginButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        authPref = new AuthenticationPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PoezieBiebApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after contentView_ is set, so internalFindViewById can find the views in
        // onViewChanged.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loginEmailBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.loginEmailBlock));
        emailAddress = ((TextInputEditText) hasViews.internalFindViewById(R.id.loginEmail));
        loginPostalCode = ((TextInputEditText) hasViews.internalFindViewById(R.id.loginPostalCode));
        helpText = ((TextView) hasViews.internalFindViewById(R.id.helpText));
        loginPostalCodeBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.loginPostalCodeBlock));
        dataText = ((TextView) hasViews.internalFindViewById(R.id.dataText));
        privacyText = ((TextView) hasViews.internalFindViewById(R.id.privacyText));
        loginButton = ((Button) hasViews.internalFindViewById(R.id.loginButton));
        {
            // Routes a loginButton tap to clickButton; the view is looked up again and the
            // listener is skipped if the layout has no such view.
            View view = hasViews.internalFindViewById(R.id.loginButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        clickButton();
                    }

                }
                );
            }
        }
        // The views must be bound before these calls, since both methods use the fields directly;
        // setSpans runs before setEmailWatcher.
        setSpans();
        setEmailWatcher();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LoginFragment>
    {


        @Override
        public LoginFragment build() {
            // Creates the concrete subclass so the injection above runs, and passes the builder's
            // args bundle as the fragment arguments.
            LoginFragment_ fragment_ = new LoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
