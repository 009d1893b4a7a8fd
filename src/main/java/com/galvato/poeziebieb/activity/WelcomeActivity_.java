/*
 * Generated companion of WelcomeActivity that sets the authentication preferences and the
 * application before the parent's onCreate, binds the toolbar once the layout is set, and then
 * runs setupSteps. Its three UI-thread methods wrap the parent's versions in a task queued on the
 * main thread. Callers therefore return before the work is done, even when they are already on
 * that thread.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that fills in the preferences, the application and the toolbar that
 * WelcomeActivity declares, and moves its @UiThread methods onto the UI thread.
 */
public final class WelcomeActivity_
    extends WelcomeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this listener with the notifier made current here, and the previous
        // notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the toolbar and runs setupSteps;
        // before this call the toolbar is null.
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Set before super.onCreate so that setupSteps can check loginEmail.
        authPref = new AuthenticationPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PoezieBiebApplication_.getInstance();
    }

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

    public static WelcomeActivity_.IntentBuilder_ intent(Context context) {
        return new WelcomeActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // setupSteps needs the toolbar bound just above for setSupportActionBar.
        setupSteps();
    }

    @Override
    public void addFragmentOnTop(final Fragment fragment) {
        // Queued with no ID and no delay, so the fragment transaction runs on a later turn of the
        // main loop.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WelcomeActivity_.super.addFragmentOnTop(fragment);
            }
        }, 0L);
    }

    @Override
    public void startRegistration() {
        // All of startRegistration, including the check of the current step, runs later on the
        // main thread; its success callback then queues addFragmentOnTop once more.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WelcomeActivity_.super.startRegistration();
            }
        }, 0L);
    }

    @Override
    public void continueToMainApp() {
        // Writing the edition, starting the bookshelf and finishing all happen in one queued task,
        // in that order.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                WelcomeActivity_.super.continueToMainApp();
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WelcomeActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, WelcomeActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // requestCode has an effect only when the context is an Activity.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
