/*
 * Generated companion of WebViewActivity that copies the launch extras into the parent's fields
 * before onCreate, binds toolbar and webView once the layout is set, and then calls setupPage. The
 * order matters: setupPage reads htmlData, local, inputFile and disableControls, so they must be
 * injected before the layout triggers onViewChanged. The nested builder is how callers put those
 * four extras into an intent under the keys that injectExtras_ reads.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvato.vakantiebieb.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Generated subclass that reads the extras and binds the views WebViewActivity declares.
 */
public final class WebViewActivity_
    extends WebViewActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The keys match the field names, and the builder writes and injectExtras_ reads under these
     * same strings.
     */
    public final static String LOCAL_EXTRA = "local";
    public final static String INPUT_FILE_EXTRA = "inputFile";
    public final static String DISABLE_CONTROLS_EXTRA = "disableControls";
    public final static String HTML_DATA_EXTRA = "htmlData";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this listener with the notifier made current here, and the earlier
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, so the page loads only now, after the extras have been
        // read.
        setContentView(R.layout.activity_webview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static WebViewActivity_.IntentBuilder_ intent(Context context) {
        return new WebViewActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        // setupPage runs again on every setContentView, which reloads the page each time.
        setupPage();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Missing extras keep the field defaults: false for the two flags and null for the two
        // strings.
        if (extras_!= null) {
            if (extras_.containsKey(LOCAL_EXTRA)) {
                local = extras_.getBoolean(LOCAL_EXTRA);
            }
            if (extras_.containsKey(INPUT_FILE_EXTRA)) {
                inputFile = extras_.getString(INPUT_FILE_EXTRA);
            }
            if (extras_.containsKey(DISABLE_CONTROLS_EXTRA)) {
                disableControls = extras_.getBoolean(DISABLE_CONTROLS_EXTRA);
            }
            if (extras_.containsKey(HTML_DATA_EXTRA)) {
                htmlData = extras_.getString(HTML_DATA_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads all four extras from the new intent, and fields whose key is absent keep their
        // old values; this alone does not reload the page.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<WebViewActivity_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, WebViewActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Without an Activity context there is no caller to receive the result, so requestCode
            // goes unused.
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        /**
         * Setting local to true makes setupPage treat inputFile as a path under the app's assets
         * rather than as a full URL.
         */
        public WebViewActivity_.IntentBuilder_ local(boolean local) {
            return super.extra(LOCAL_EXTRA, local);
        }

        public WebViewActivity_.IntentBuilder_ inputFile(String inputFile) {
            return super.extra(INPUT_FILE_EXTRA, inputFile);
        }

        public WebViewActivity_.IntentBuilder_ disableControls(boolean disableControls) {
            return super.extra(DISABLE_CONTROLS_EXTRA, disableControls);
        }

        /**
         * When htmlData is set, setupPage shows it and ignores inputFile and local.
         */
        public WebViewActivity_.IntentBuilder_ htmlData(String htmlData) {
            return super.extra(HTML_DATA_EXTRA, htmlData);
        }

    }

}
