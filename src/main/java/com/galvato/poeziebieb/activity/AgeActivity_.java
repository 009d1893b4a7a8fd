/*
 * Subclass of AgeActivity that fills its fields and views and adds a static intent builder.
 * onCreate swaps in this activity's own view-change notifier, creates the preference, application
 * and helper objects, reads intent extras, runs the base onCreate and then sets the layout.
 * Setting the layout fires onViewChanged, which binds the views and the click handler and then
 * runs the base setup steps in a fixed order. getSettings and checkNews are moved onto a
 * background executor. IntentBuilder_ builds the intent that starts this activity and carries the
 * continueTo extra that injectExtras_ reads back.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.helpers.ClosedHelper_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.preferences.SettingsPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AgeActivity_
    extends AgeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key that both IntentBuilder_.continueTo and injectExtras_ use, so writer and reader
     * always agree on the key.
     */
    public final static String CONTINUE_TO_EXTRA = "continueTo";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, the registerOnViewChangedListener call inside init_
        // attaches this activity to its own notifier. The previous notifier is put back before
        // setContentView, so the later notifyViewChanged reaches onViewChanged on this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the preferences, app, closer and continueTo already
        // exist when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_age);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast. A view of the wrong type fails with ClassCastException where the caller
        // assigns the result, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        authPref = new AuthenticationPreferences_(this);
        settingsPref = new SettingsPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PoezieBiebApplication_.getInstance();
        closer = ClosedHelper_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies after inflation, so onViewChanged finds the new
        // views whichever overload is used.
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

    public static AgeActivity_.IntentBuilder_ intent(Context context) {
        return new AgeActivity_.IntentBuilder_(context);
    }

    public static AgeActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new AgeActivity_.IntentBuilder_(fragment);
    }

    public static AgeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new AgeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every view lookup can return null when the layout lacks that id. Only continueButton is
        // checked before use.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        ageDay = ((TextInputEditText) hasViews.internalFindViewById(R.id.ageDay));
        ageMonth = ((TextInputEditText) hasViews.internalFindViewById(R.id.ageMonth));
        ageYear = ((TextInputEditText) hasViews.internalFindViewById(R.id.ageYear));
        continueButton = ((Button) hasViews.internalFindViewById(R.id.continueButton));
        pageContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.pageContainer));
        if (continueButton!= null) {
            continueButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AgeActivity_.this.continueButton();
                }

            });
        }
        // These run after all views are bound, in this order: continueOn, setupToolbar,
        // setupFields.
        continueOn();
        setupToolbar();
        setupFields();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or with no continueTo key, the field keeps its current value. A new
        // intent without the key therefore does not clear an earlier continueTo.
        if (extras_!= null) {
            if (extras_.containsKey(CONTINUE_TO_EXTRA)) {
                continueTo = extras_.getString(CONTINUE_TO_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again means that an intent set after creation also updates
        // continueTo.
        injectExtras_();
    }

    @Override
    public void getSettings() {
        // The base getSettings runs off the calling thread, so this returns at once. Any code that
        // needs the settings cannot rely on them being loaded when the call returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AgeActivity_.super.getSettings();
                } catch (Throwable e) {
                    // A Throwable from the background task goes to the default uncaught-exception
                    // handler and is not swallowed, so it normally crashes the app as it would on
                    // the main thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void checkNews() {
        // Same background wrapping as getSettings, applied to the base checkNews.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AgeActivity_.super.checkNews();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AgeActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, AgeActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity is the context for the intent, so the fragment must already
            // be attached. Otherwise getActivity() gives null.
            super(fragment.getActivity(), AgeActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AgeActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of precedence: support fragment, then platform fragment, then an Activity
            // context. A context that is not an Activity cannot receive a result, so the last
            // branch starts the activity normally and requestCode is not used.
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
            return new PostActivityStarter(context);
        }

        public AgeActivity_.IntentBuilder_ continueTo(String continueTo) {
            // Stores continueTo under CONTINUE_TO_EXTRA and returns the builder so further calls
            // can be chained.
            return super.extra(CONTINUE_TO_EXTRA, continueTo);
        }

    }

}
