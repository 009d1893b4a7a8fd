/*
 * Generated companion of WebViewActivityDrawer that fills the parent's injected fields before the
 * parent's onCreate, then binds its views and runs its setup once the layout is set. The
 * preferences, the application and inputFile are set in init_ ahead of super.onCreate, so the
 * parent can use them there. The views, however, stay null until setContentView at the end of
 * onCreate triggers onViewChanged. checkNews is moved onto a background thread, and the nested
 * builder creates launch intents that carry inputFile.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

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

/**
 * Activity to launch in place of WebViewActivityDrawer: it fills the preferences, the application
 * and the inputFile extra, and binds the drawer views and webView1.
 */
public final class WebViewActivityDrawer_ extends WebViewActivityDrawer implements HasViews, OnViewChangedListener {

    public final static String INPUT_FILE_EXTRA = "inputFile";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this activity's notifier current lets init_ register the listener with it; the
        // previous notifier is put back once registration is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here fires onViewChanged, which binds the views and then calls
        // setupToolbar and setupInfo.
        setContentView(R.layout.webview_drawer);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the view under one of these IDs has another type, the assignment in
        // onViewChanged fails with ClassCastException.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        readingSessionPref = new ReadingSessionPreferences_(this);
        settingsPref = new SettingsPreferences_(this);
        authPref = new AuthenticationPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app2 = PoezieBiebApplication_.getInstance();
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change re-runs onViewChanged, so the views are looked up again and both
        // setup methods run again.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing ID leaves its field null; only drawer is checked before it is used here.
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        drawer = ((ListView) hasViews.internalFindViewById(R.id.left_drawer));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mainFrame = ((LinearLayout) hasViews.internalFindViewById(R.id.mainFrame));
        webView1 = ((WebView) hasViews.internalFindViewById(R.id.webView1));
        if (drawer!= null) {
            drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The drawer's adapter must hold NavItem objects, because the clicked row is
                    // cast before navClick gets it.
                    navClick(((NavItem) adapterView.getAdapter().getItem(i)));
                }
            });
        }
        setupToolbar();
        setupInfo();
    }

    /**
     * inputFile is overwritten only when the extra is present, so a missing key leaves the field's
     * current value.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(INPUT_FILE_EXTRA)) {
                inputFile = extras_.getString(INPUT_FILE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading on a new intent makes later code see the newest inputFile.
        injectExtras_();
    }

    @Override
    public void checkNews() {
        // The parent's checkNews runs on a background pool and this call returns at once; anything
        // it throws goes to the default uncaught-exception handler rather than back to the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    WebViewActivityDrawer_.super.checkNews();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, WebViewActivityDrawer_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity can receive a result; from any other Context the intent is started
            // plainly and requestCode is ignored.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ inputFile(String inputFile) {
            // Stored under the same key that injectExtras_ reads.
            return super.extra(INPUT_FILE_EXTRA, inputFile);
        }

    }

}
