/*
 * Subclass of MuPDFActivity that fills its app and fileSystem fields before the parent's onCreate
 * runs, tells a view-change notifier after each setContentView, and offers builders for starting
 * it. intent(...) returns an IntentBuilder_ bound to a Context, a framework Fragment or a support
 * Fragment, and startForResult then launches through whichever of these it holds.
 */
package com.galvato.poeziebieb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.galvato.poeziebieb.helpers.FileSystem_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MuPDFActivity_ extends MuPDFActivity
    implements HasViews
{

    /**
     * Owned by this activity and notified after each setContentView call.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current only while init_ and the parent onCreate run, and
        // the previous one is put back after, so anything registering in that span uses this
        // activity's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection comes first so MuPDFActivity.onCreate already sees app and fileSystem set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's T must match the view's real type, or a ClassCastException
        // appears where the result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // getInstance returns null until the application's onCreate has run.
        app = PoezieBiebApplication_.getInstance();
        fileSystem = FileSystem_.getInstance_(this);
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

    public static MuPDFActivity_.IntentBuilder_ intent(Context context) {
        return new MuPDFActivity_.IntentBuilder_(context);
    }

    public static MuPDFActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MuPDFActivity_.IntentBuilder_(fragment);
    }

    public static MuPDFActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MuPDFActivity_.IntentBuilder_(supportFragment);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MuPDFActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MuPDFActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity is the context; a fragment not yet attached gives null here.
            super(fragment.getActivity(), MuPDFActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MuPDFActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Choice order is support fragment, framework fragment, then an Activity context. The
            // support-fragment call takes no options, so lastOptions is dropped on that path.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-Activity context cannot get a result back, so requestCode is
                        // ignored and a plain start is made.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
