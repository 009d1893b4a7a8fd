/*
 * Subclass of BookCatalogActivity that supplies what its annotations ask for. It fills the
 * injected beans, preferences and intent extras, binds views and click listeners, and routes the
 * @UiThread and @Background methods to the main thread or a background executor. In onCreate,
 * init_ injects beans and extras before super.onCreate, and the later setContentView call triggers
 * onViewChanged. onViewChanged binds every view and then runs setupToolbar, setNews, setupList and
 * setupTabs in that order. IntentBuilder_ is how callers set the extras and start the activity.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.helpers.ClosedHelper_;
import com.galvato.poeziebieb.helpers.FileSystem_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.preferences.ReadingSessionPreferences_;
import com.galvato.poeziebieb.preferences.SettingsPreferences_;
import com.galvato.poeziebieb.server.ServerBook.Type;
import com.galvato.vakantiebieb.R;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BookCatalogActivity_ extends BookCatalogActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each extra key matches its field name, and both IntentBuilder_ and injectExtras_ use these
     * constants, so renaming a key on one side alone would break the handoff.
     */
    public final static String TAB_GROUP_STRING_ID_EXTRA = "tabGroupStringID";
    public final static String TAB_SINGLE_STRING_ID_EXTRA = "tabSingleStringID";
    public final static String KEY_EXTRA = "key";
    public final static String ACTIVITY_TITLE_EXTRA = "activityTitle";
    public final static String HIDE_NEWS_EXTRA = "hideNews";

    /**
     * Collects the listeners registered during init_ so that setContentView can notify them once
     * the layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is installed only for the span of init_ and super.onCreate,
        // then the previous one is restored. As a result, the registration in init_ reaches this
        // instance's notifier and not one shared with other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means views are bound only after the extras are injected, which
        // setupList relies on when it passes key to callAPI.
        setContentView(R.layout.book_catalog_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Runs before super.onCreate, so injected beans, preferences and extras are already in place
     * when superclass creation code runs; app and app2 both receive the same application instance.
     */
    private void init_(Bundle savedInstanceState) {
        readingSessionPref = new ReadingSessionPreferences_(this);
        settingsPref = new SettingsPreferences_(this);
        authPref = new AuthenticationPreferences_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app2 = PoezieBiebApplication_.getInstance();
        app = PoezieBiebApplication_.getInstance();
        fileSystem = FileSystem_.getInstance_(this);
        closer = ClosedHelper_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies the listeners, so the views are rebound whichever
        // overload is used.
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

    /**
     * Entry points for starting this screen from a Context, a framework Fragment or a support
     * Fragment.
     */
    public static BookCatalogActivity_.IntentBuilder_ intent(Context context) {
        return new BookCatalogActivity_.IntentBuilder_(context);
    }

    public static BookCatalogActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new BookCatalogActivity_.IntentBuilder_(fragment);
    }

    public static BookCatalogActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BookCatalogActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Binds fields inherited from the drawer superclass as well as this class's own; a view absent
     * from the layout leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        drawer = ((ListView) hasViews.internalFindViewById(R.id.left_drawer));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mainFrame = ((LinearLayout) hasViews.internalFindViewById(R.id.mainFrame));
        tab1 = ((Button) hasViews.internalFindViewById(R.id.tab1));
        tab2 = ((Button) hasViews.internalFindViewById(R.id.tab2));
        azBookList = ((ListView) hasViews.internalFindViewById(R.id.azBookList));
        genreBookList = ((ExpandableListView) hasViews.internalFindViewById(R.id.genreBookList));
        emptyView = hasViews.internalFindViewById(R.id.empty);
        noResultsView = ((LinearLayout) hasViews.internalFindViewById(R.id.noResults));
        noResultsTeaserView = ((LinearLayout) hasViews.internalFindViewById(R.id.noResultsTeaser));
        {
            View view = hasViews.internalFindViewById(R.id.tab1);
            // Listeners are attached only when the button exists in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookCatalogActivity_.this.tab1();
                    }

                }
);
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.tab2);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        BookCatalogActivity_.this.tab2();
                    }

                }
);
            }
        }
        if (drawer!= null) {
            drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?>  parent, View view, int position, long id) {
                    // Casts each drawer adapter item to NavItem, so the drawer adapter must hold
                    // NavItem instances.
                    BookCatalogActivity_.this.navClick(((NavItem) parent.getAdapter().getItem(position)));
                }

            }
);
        }
        // Order matters: the toolbar title and news flag are set before setupList starts the
        // fetch, and the tab labels are set last.
        setupToolbar();
        setNews();
        setupList();
        setupTabs();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // When there are no extras, or a key is absent, the field keeps its current value, such as
        // false for hideNews or null for key.
        if (extras_!= null) {
            if (extras_.containsKey(TAB_GROUP_STRING_ID_EXTRA)) {
                tabGroupStringID = extras_.getInt(TAB_GROUP_STRING_ID_EXTRA);
            }
            if (extras_.containsKey(TAB_SINGLE_STRING_ID_EXTRA)) {
                tabSingleStringID = extras_.getInt(TAB_SINGLE_STRING_ID_EXTRA);
            }
            if (extras_.containsKey(KEY_EXTRA)) {
                key = extras_.getString(KEY_EXTRA);
            }
            if (extras_.containsKey(ACTIVITY_TITLE_EXTRA)) {
                activityTitle = extras_.getString(ACTIVITY_TITLE_EXTRA);
            }
            if (extras_.containsKey(HIDE_NEWS_EXTRA)) {
                hideNews = extras_.getBoolean(HIDE_NEWS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras from the replacement intent into the same fields.
        injectExtras_();
    }

    @Override
    void updateProgress(final ProgressBar pb, final int progress) {
        // Runs the superclass body on the main thread through UiThreadExecutor with zero delay;
        // the other @UiThread overrides below work the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookCatalogActivity_.super.updateProgress(pb, progress);
            }

        }
, 0);
    }

    @Override
    void addBooks() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookCatalogActivity_.super.addBooks();
            }

        }
, 0);
    }

    @Override
    void hideEmptyView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookCatalogActivity_.super.hideEmptyView();
            }

        }
, 0);
    }

    @Override
    void notifyDataSetChanged() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookCatalogActivity_.super.notifyDataSetChanged();
            }

        }
, 0);
    }

    @Override
    public void checkNews() {
        // Runs the superclass check on a background executor. Any Throwable is handed to the
        // default uncaught-exception handler, so it is reported instead of being lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,"") {


            @Override
            public void execute() {
                try {
                    BookCatalogActivity_.super.checkNews();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void callAPI(final String key) {
        // callAPI and getThumbs are wrapped the same way, so an error that escapes their own catch
        // blocks reaches the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,"") {


            @Override
            public void execute() {
                try {
                    BookCatalogActivity_.super.callAPI(key);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    @Override
    void getThumbs(final List<Integer> idsToDownload, final Type bookType) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0,"") {


            @Override
            public void execute() {
                try {
                    BookCatalogActivity_.super.getThumbs(idsToDownload, bookType);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    /**
     * Holds the intent plus the fragment it was created from, if any, so startForResult can start
     * the activity from that fragment and the result goes back to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BookCatalogActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BookCatalogActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BookCatalogActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BookCatalogActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Tries the support fragment first, then the framework fragment, then an Activity
            // context; a plain Context cannot receive a result, so the activity is only started.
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
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under its constant and returns the builder for chaining.
         */
        public IntentBuilder_ tabGroupStringID(int tabGroupStringID) {
            return super.extra(TAB_GROUP_STRING_ID_EXTRA, tabGroupStringID);
        }

        public IntentBuilder_ tabSingleStringID(int tabSingleStringID) {
            return super.extra(TAB_SINGLE_STRING_ID_EXTRA, tabSingleStringID);
        }

        public IntentBuilder_ key(String key) {
            return super.extra(KEY_EXTRA, key);
        }

        public IntentBuilder_ activityTitle(String activityTitle) {
            return super.extra(ACTIVITY_TITLE_EXTRA, activityTitle);
        }

        public IntentBuilder_ hideNews(boolean hideNews) {
            return super.extra(HIDE_NEWS_EXTRA, hideNews);
        }

    }

}
