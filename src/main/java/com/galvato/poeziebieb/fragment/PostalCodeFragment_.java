/*
 * Subclass of PostalCodeFragment that wires it to its layout, preferences and application object.
 * onCreate installs a private notifier so that init_ registers this instance as the view listener.
 * onCreateView inflates fragment_postalcode, and onViewCreated fires the notifier. onViewChanged
 * then binds each view field and the button's click handler, and calls setSpans and
 * setEmailWatcher in that order. onDestroyView nulls every view reference, so base-class listeners
 * may see null afterwards. FragmentBuilder_ creates instances and passes arguments through.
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

public final class PostalCodeFragment_ extends PostalCodeFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own during init_, so the registration
        // in init_ lands on onViewChangedNotifier_. The previous notifier is then restored so that
        // other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is inflated and after it is destroyed, so any field bound
        // in that window is null.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class declares no layout inflation of its own, so the layout from the
        // annotation is inflated here.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_postalcode, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view tree and every bound view so they are not kept alive past the view's
        // lifetime; they are bound again on the next onViewChanged.
        contentView_ = null;
        loginEmailBlock = null;
        loginPostalCode = null;
        helpText = null;
        loginPostalCodeBlock = null;
        dataText = null;
        privacyText = null;
        loginButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        authPref = new AuthenticationPreferences_(getActivity());
        // Must run while the instance notifier is installed (see onCreate), otherwise
        // onViewChanged would never be called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PoezieBiebApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source, once the content view
        // exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PostalCodeFragment_.FragmentBuilder_ builder() {
        return new PostalCodeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loginEmailBlock = (LinearLayout) hasViews.internalFindViewById(R.id.loginEmailBlock);
        loginPostalCode = (TextInputEditText) hasViews.internalFindViewById(R.id.loginPostalCode);
        helpText = (TextView) hasViews.internalFindViewById(R.id.helpText);
        loginPostalCodeBlock = (LinearLayout) hasViews.internalFindViewById(R.id.loginPostalCodeBlock);
        dataText = (TextView) hasViews.internalFindViewById(R.id.dataText);
        privacyText = (TextView) hasViews.internalFindViewById(R.id.privacyText);
        loginButton = (Button) hasViews.internalFindViewById(R.id.loginButton);
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickButton();
                }
            });
        }
        // Runs the two view setup methods only after every field above is bound, since both
        // dereference these views.
        setSpans();
        setEmailWatcher();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<PostalCodeFragment_.FragmentBuilder_, PostalCodeFragment> {
        @Override
        public PostalCodeFragment build() {
            PostalCodeFragment_ fragment_ = new PostalCodeFragment_();
            // Arguments collected by the builder are attached before the fragment is returned, so
            // they survive recreation.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
