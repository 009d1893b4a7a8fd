/*
 * Wires RegisterBasicsFragment to its layout and lifecycle. onCreate installs this instance's
 * notifier while init_ registers the fragment as a listener and fills app, and onCreateView
 * supplies the layout. onViewCreated then fires onViewChanged, which binds every view field,
 * connects the register button to clickButton and runs the two setup methods. onDestroyView drops
 * the stored views, and FragmentBuilder_ builds instances of this subclass with arguments.
 */
package com.galvato.poeziebieb.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterBasicsFragment_
    extends RegisterBasicsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate. This sends the
        // registration in init_ to this fragment's own notifier, and the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then bind
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated here only when the superclass supplies no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_register_basics, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view reference is cleared when the view is destroyed, so the fields stay null
        // until the next onViewChanged binds them again.
        contentView_ = null;
        registerDataUsage = null;
        registerPrivacy = null;
        registerHelp = null;
        emailAddress = null;
        registerPostalCode = null;
        registerMemberCheckBox = null;
        registerMemberText = null;
        registerNewsDigitalCheckBox = null;
        registerNewsDigitalText = null;
        registerNoEmail = null;
        registerNewsDigitalBlock = null;
        registerPostalCodeBlock = null;
        registerButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PoezieBiebApplication_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegisterBasicsFragment_.FragmentBuilder_ builder() {
        return new RegisterBasicsFragment_.FragmentBuilder_();
    }

    /**
     * All fields are bound before setupSpansAndCheckboxes and setEmailWatcher run, because both
     * dereference them. If registerButton is missing, it simply gets no click listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        registerDataUsage = hasViews.internalFindViewById(R.id.registerDataUsage);
        registerPrivacy = hasViews.internalFindViewById(R.id.registerPrivacy);
        registerHelp = hasViews.internalFindViewById(R.id.registerHelp);
        emailAddress = hasViews.internalFindViewById(R.id.registerEmail);
        registerPostalCode = hasViews.internalFindViewById(R.id.registerPostalCode);
        registerMemberCheckBox = hasViews.internalFindViewById(R.id.registerMemberCheckBox);
        registerMemberText = hasViews.internalFindViewById(R.id.registerMemberText);
        registerNewsDigitalCheckBox = hasViews.internalFindViewById(R.id.registerNewsDigitalCheckBox);
        registerNewsDigitalText = hasViews.internalFindViewById(R.id.registerNewsDigitalText);
        registerNoEmail = hasViews.internalFindViewById(R.id.registerNoEmail);
        registerNewsDigitalBlock = hasViews.internalFindViewById(R.id.registerNewsDigitalBlock);
        registerPostalCodeBlock = hasViews.internalFindViewById(R.id.registerPostalCodeBlock);
        registerButton = hasViews.internalFindViewById(R.id.registerButton);
        if (registerButton != null) {
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickButton();
                }
            });
        }
        setupSpansAndCheckboxes();
        setEmailWatcher();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RegisterBasicsFragment_.FragmentBuilder_, RegisterBasicsFragment>
    {


        @Override
        public RegisterBasicsFragment build() {
            // Always builds the subclass, so the notifier and view binding above take effect, and
            // it passes on the builder's arguments.
            RegisterBasicsFragment_ fragment_ = new RegisterBasicsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
