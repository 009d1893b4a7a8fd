/*
 * Extends PrivacyActivity with the wiring it needs. init_ fills the three preference objects and
 * both application fields. onCreate makes this instance's notifier current while init_ and
 * super.onCreate run, restores the previous one, then sets the layout. Setting the layout fires
 * onViewChanged, which binds the drawer, toolbar and privacy views, sends drawer item clicks to
 * navClick, and then calls setupToolbar and setupSpans. checkNews is moved onto a background
 * thread, and static builders start this class from a context or a fragment.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.preferences.ReadingSessionPreferences_;
import com.galvato.poeziebieb.preferences.SettingsPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivacyActivity_ extends PrivacyActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ adds this activity to whichever static notifier
        // is current, so the swap must wrap init_. The restore puts the earlier notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding happens here, after super.onCreate has returned. The view fields are therefore
        // null during PrivacyActivity.onCreate, and they are set by the time onResume reads them.
        setContentView(R.layout.activity_privacy);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast. A type mismatch with the layout throws ClassCastException at
        // the assignment in onViewChanged.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        readingSessionPref = new ReadingSessionPreferences_(this);
        settingsPref = new SettingsPreferences_(this);
        authPref = new AuthenticationPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // app2 and app receive the same application instance.
        app2 = PoezieBiebApplication_.getInstance();
        app = PoezieBiebApplication_.getInstance();
    }

    /**
     * Each setContentView variant notifies after the superclass call. New content therefore
     * re-binds every view field and re-runs setupToolbar and setupSpans, which attaches a fresh
     * checkbox listener and rebuilds both texts.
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
        // A lookup that finds no view leaves its field null. Here only drawer is checked for null
        // before use.
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        drawer = ((ListView) hasViews.internalFindViewById(R.id.left_drawer));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mainFrame = ((LinearLayout) hasViews.internalFindViewById(R.id.mainFrame));
        privacyText = ((TextView) hasViews.internalFindViewById(R.id.privacyText));
        cookiesText = ((TextView) hasViews.internalFindViewById(R.id.cookiesText));
        privacyIntroductionText = ((TextView) hasViews.internalFindViewById(R.id.privacyIntroductionText));
        privacyMarketingCookiesBlock = ((LinearLayout) hasViews.internalFindViewById(R.id.privacyMarketingCookiesBlock));
        privacyMarketingCookiesCheckBox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.privacyMarketingCookiesCheckBox));
        if (drawer!= null) {
            drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The cast assumes every item in the drawer's adapter is a NavItem. Any other
                    // item type throws ClassCastException when tapped.
                    navClick(((NavItem) adapterView.getAdapter().getItem(i)));
                }
            });
        }
        // Both setup calls follow every assignment above, and setupToolbar runs before setupSpans.
        setupToolbar();
        setupSpans();
    }

    @Override
    public void checkNews() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // The qualified super call reaches PrivacyActivity's checkNews. A plain
                    // checkNews() here would schedule this override again.
                    PrivacyActivity_.super.checkNews();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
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
            super(context, PrivacyActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached, because its activity becomes the builder's
            // context.
            super(fragment.getActivity(), PrivacyActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PrivacyActivity_.class);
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
