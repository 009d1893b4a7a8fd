/*
 * Subclass of WelcomeFragment that inflates the welcome layout and connects its login and register
 * buttons to clickedLogin and clickedRegister. onCreate registers the fragment on its own
 * notifier. onViewCreated fires that notifier, so onViewChanged can find the buttons in the new
 * view. No view fields are kept, so onDestroyView only drops the root.
 */
package com.galvato.poeziebieb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvato.vakantiebieb.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WelcomeFragment_ extends WelcomeFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is replaced during init_ so that the listener registration lands on this
        // fragment's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before the view is created and after it is destroyed.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the welcome layout when the parent returns no view; attachToRoot is
            // false because the container attachment happens elsewhere.
            contentView_ = inflater.inflate(R.layout.fragment_welcome, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        View view_welcomeLogin = hasViews.internalFindViewById(R.id.welcomeLogin);
        View view_welcomeRegister = hasViews.internalFindViewById(R.id.welcomeRegister);
        // Each listener is set only if its button is found, so a layout lacking one of the ids
        // still wires the other.
        if (view_welcomeLogin!= null) {
            view_welcomeLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WelcomeFragment_.this.clickedLogin();
                }
            });
        }
        if (view_welcomeRegister!= null) {
            view_welcomeRegister.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    WelcomeFragment_.this.clickedRegister();
                }
            });
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WelcomeFragment>
    {


        @Override
        public WelcomeFragment build() {
            // Builds the subclass so the button wiring applies, and passes along the builder's
            // arguments.
            WelcomeFragment_ fragment_ = new WelcomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
