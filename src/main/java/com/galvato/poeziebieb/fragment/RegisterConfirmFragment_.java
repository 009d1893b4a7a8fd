/*
 * Subclass of RegisterConfirmFragment that supplies its preferences and application objects,
 * inflates its layout, binds two text views and routes two button clicks to the parent's methods.
 * In onCreate it registers itself on its own view-change notifier. Once the view exists,
 * onViewCreated fires that notifier, and onViewChanged then looks up views by id and finally runs
 * setupEmailAndHelp. View references live only between onCreateView and onDestroyView, and
 * showResendConfirmation is pushed onto the UI thread.
 */
package com.galvato.poeziebieb.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterConfirmFragment_ extends RegisterConfirmFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ so that the registerOnViewChangedListener call
        // inside it attaches this fragment to its own notifier. The previous notifier is put back
        // afterwards so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then yield
        // null views.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to the fixed layout when the parent builds no view. attachToRoot is false
            // because the fragment manager adds the returned view to the container.
            contentView_ = inflater.inflate(R.layout.fragment_register_confirm, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the bound views lets the old hierarchy be released; they are bound
        // again on the next onViewCreated.
        contentView_ = null;
        this.registerConfirmEmail = null;
        this.registerHelp = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity is usable here because onCreate runs after the fragment is attached, and the
        // preferences are built before super.onCreate.
        this.authPref = new AuthenticationPreferences_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        registerConfirmEmail = (TextView) hasViews.internalFindViewById(R.id.registerConfirmEmail);
        registerHelp = (TextView) hasViews.internalFindViewById(R.id.registerHelp);
        View view_registerResend = hasViews.internalFindViewById(R.id.resendConfirmationEmail);
        View view_registerCheckConfirm = hasViews.internalFindViewById(R.id.registerConfirmButton);
        if (view_registerResend!= null) {
            view_registerResend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterConfirmFragment_.this.resendConfirmationEmail();
                }
            });
        }
        if (view_registerCheckConfirm!= null) {
            view_registerCheckConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    RegisterConfirmFragment_.this.checkEmailConfirmed();
                }
            });
        }
        // Runs last, after both text views are bound, so setupEmailAndHelp can use them.
        setupEmailAndHelp();
    }

    @Override
    void showResendConfirmation() {
        // Posts the parent's implementation to the UI thread with a zero delay, so it can be
        // called from a background thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                RegisterConfirmFragment_.super.showResendConfirmation();
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, RegisterConfirmFragment>
    {


        @Override
        public RegisterConfirmFragment build() {
            // Creates this subclass rather than the parent so the wiring above applies, and hands
            // it the arguments gathered by the builder.
            RegisterConfirmFragment_ fragment_ = new RegisterConfirmFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
