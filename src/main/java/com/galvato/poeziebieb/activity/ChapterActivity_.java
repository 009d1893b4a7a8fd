/*
 * Concrete subclass of ChapterActivity that fills its annotated fields, runs its after-view setup
 * and offers an intent builder for starting it. During onCreate a private notifier is swapped in
 * while init_ registers this activity as listener and fetches the application instance, and the
 * previous notifier is restored afterwards. Each setContentView variant calls the parent and then
 * notifies, and onViewChanged binds the list and toolbar by id before calling setupToolbar and
 * then setupAdapterSpine. The layout set in onCreate must therefore contain both views before
 * either setup method runs.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChapterActivity_
    extends ChapterActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping notifiers makes the registration inside init_ attach to this activity's own
        // notifier. Restoring the previous one afterwards leaves any other listener chain as it
        // was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate triggers the overridden setContentView, which
        // notifies and so runs onViewChanged.
        setContentView(R.layout.chapter_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's target type decides the view class, and a
        // mismatch fails only where the result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The application reference is filled before any view work, because setupAdapterSpine
        // reads the current book from it.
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

    public static ChapterActivity_.IntentBuilder_ intent(Context context) {
        return new ChapterActivity_.IntentBuilder_(context);
    }

    public static ChapterActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ChapterActivity_.IntentBuilder_(fragment);
    }

    public static ChapterActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ChapterActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields are assigned before the setup calls, since those methods dereference them
        // immediately.
        chapterList = ((ListView) hasViews.internalFindViewById(android.R.id.list));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupToolbar();
        setupAdapterSpine();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ChapterActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ChapterActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so a result
            // comes back to the fragment itself.
            super(fragment.getActivity(), ChapterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ChapterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Senders are tried in order: support fragment, then framework fragment, then the
            // context if it is an Activity. A plain context cannot receive a result, so it starts
            // the activity normally and the request code is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context that was used for launching.
            return new PostActivityStarter(context);
        }

    }

}
