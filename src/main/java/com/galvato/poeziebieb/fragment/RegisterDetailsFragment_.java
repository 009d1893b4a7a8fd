/*
 * Subclass of RegisterDetailsFragment that supplies the application object, inflates the details
 * layout, binds eight views and routes the register button to clickButton. onCreate registers this
 * fragment on its own notifier. onViewCreated fires that notifier, so onViewChanged binds the
 * views before it calls setupSpansAndRadiobuttons. The references exist only while the view does
 * and are cleared in onDestroyView.
 */
package com.galvato.poeziebieb.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterDetailsFragment_ extends RegisterDetailsFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier around init_ makes its registration attach this fragment to its
        // own notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null outside the view's lifetime, so any lookup made then returns no view.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the details layout when the parent returns no view. attachToRoot is
            // false because the container attachment is left to the fragment manager.
            contentView_ = inflater.inflate(R.layout.fragment_register_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Every bound field is cleared here so the destroyed hierarchy is not retained;
        // onViewChanged fills them again for a new view.
        this.registerPrivacy = null;
        this.registerFirstName = null;
        this.registerTussenvoegsel = null;
        this.registerLastName = null;
        this.registerBirthYear = null;
        this.registerPostalCodeHint = null;
        this.registerPostalCode = null;
        this.registerDataUsage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application is taken from its singleton accessor before super.onCreate, so the
        // parent can use app from then on.
        app = PoezieBiebApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        registerPrivacy = (TextView) hasViews.internalFindViewById(R.id.registerPrivacy);
        registerFirstName = (TextInputEditText) hasViews.internalFindViewById(R.id.registerFirstName);
        registerTussenvoegsel = (TextInputEditText) hasViews.internalFindViewById(R.id.registerTussenvoegsel);
        registerLastName = (TextInputEditText) hasViews.internalFindViewById(R.id.registerLastName);
        registerBirthYear = (TextInputEditText) hasViews.internalFindViewById(R.id.registerBirthYear);
        registerPostalCodeHint = (LinearLayout) hasViews.internalFindViewById(R.id.registerPostalCodeHint);
        registerPostalCode = (TextInputEditText) hasViews.internalFindViewById(R.id.registerPostalCode);
        registerDataUsage = (TextView) hasViews.internalFindViewById(R.id.registerDataUsage);
        View view_registerButton = hasViews.internalFindViewById(R.id.registerButton);
        // A listener is attached only when the button is found in the layout; if it is not found,
        // the button gets no listener.
        if (view_registerButton!= null) {
            view_registerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterDetailsFragment_.this.clickButton();
                }
            });
        }
        // Called only after every field is bound, because it sets text and listeners on
        // registerPrivacy, registerPostalCodeHint and registerDataUsage.
        setupSpansAndRadiobuttons();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RegisterDetailsFragment>
    {


        @Override
        public RegisterDetailsFragment build() {
            // Builds the subclass so the view binding applies, and passes it the builder's
            // arguments.
            RegisterDetailsFragment_ fragment_ = new RegisterDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
