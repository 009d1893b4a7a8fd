/*
 * Extends the bookshelf activity with the wiring it declares. Preferences, the application, helper
 * singletons and intent extras are assigned before the base onCreate runs. View fields and the
 * drawer click listener are bound each time a content view is set, and that binding then starts
 * the screen's setup calls, so they always run after the layout exists. Two base methods are moved
 * onto the main thread and three onto a background executor. A nested builder creates intents
 * carrying the deleted-item title and hide-news extras, and starts the activity from a context, a
 * framework fragment or a support fragment.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.helpers.AnalyticsHelper_;
import com.galvato.poeziebieb.helpers.ClosedHelper_;
import com.galvato.poeziebieb.helpers.FileSystem_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.preferences.ReadingSessionPreferences_;
import com.galvato.poeziebieb.preferences.SettingsPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("StringBufferReplaceableByString")
public final class BookshelfActivity_
    extends com.galvato.poeziebieb.activity.BookshelfActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * This activity's own notifier. init_ registers the activity as a listener on it, and every
     * setContentView override fires it to rebind the view fields.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Extra keys shared by injectExtras_, which reads them, and by the builder methods, which
     * write them, so both sides must use the same constant.
     */
    public final static String DELETED_ITEM_TITLE_EXTRA = "deletedItemTitle";
    public final static String HIDE_NEWS_EXTRA = "hideNews";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes the registerOnViewChangedListener call inside
        // init_ attach to onViewChangedNotifier_. The previous notifier is put back once the base
        // onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already sees its preferences, helpers and
        // extras.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged, which reaches onViewChanged; only then
        // are the views bound and the setup methods run.
        setContentView(R.layout.bookshelf_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        readingSessionPref = new ReadingSessionPreferences_(this);
        settingsPref = new SettingsPreferences_(this);
        authPref = new AuthenticationPreferences_(this);
        auth = new AuthenticationPreferences_(this);
        messagePref = new MessagePreference_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app2 = PoezieBiebApplication_.getInstance();
        app = PoezieBiebApplication_.getInstance();
        analytics = AnalyticsHelper_.getInstance_(this);
        filesystem = FileSystem_.getInstance_(this);
        closer = ClosedHelper_.getInstance_(this);
        injectExtras_();
    }

    /**
     * Each setContentView variant notifies after the base call, so the view fields are refreshed
     * whichever overload replaces the content.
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

    /**
     * Entry points for starting this screen; chain deletedItemTitle or hideNews on the returned
     * builder before starting it.
     */
    public static BookshelfActivity_.IntentBuilder_ intent(Context context) {
        return new BookshelfActivity_.IntentBuilder_(context);
    }

    public static BookshelfActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new BookshelfActivity_.IntentBuilder_(fragment);
    }

    public static BookshelfActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new BookshelfActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in the current layout; an id missing from it leaves its field
        // null.
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        drawer = ((ListView) hasViews.internalFindViewById(R.id.left_drawer));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mainFrame = ((LinearLayout) hasViews.internalFindViewById(R.id.mainFrame));
        mainScroll = ((ScrollView) hasViews.internalFindViewById(R.id.mainScroll));
        gridview = ((PagedDragDropGrid) hasViews.internalFindViewById(R.id.gridview));
        shelfContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.shelfContainer));
        {
            // left_drawer is looked up again to attach the click listener, and this step is
            // skipped when the layout lacks it.
            View view = hasViews.internalFindViewById(R.id.left_drawer);
            if (view!= null) {
                AdapterView adapterView = ((AdapterView) view);
                adapterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                    @Override
                    public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                        // Adapter items are cast to NavItem, so the drawer adapter must only hold
                        // NavItem entries.
                        navClick(((NavItem) parent.getAdapter().getItem(position)));
                    }

                }
                );
            }
        }
        // Runs after all fields above are assigned, since these setup steps use the bound views.
        setupToolbar();
        setNews();
        checkAgreement();
        showDeleteSnackbar();
        setupShelves();
    }

    /**
     * Only keys present in the intent overwrite the fields; an absent key keeps the field's
     * current value. For example, a new intent without hideNews leaves a previously set true in
     * place.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(DELETED_ITEM_TITLE_EXTRA)) {
                deletedItemTitle = ((String) extras_.getString(DELETED_ITEM_TITLE_EXTRA));
            }
            if (extras_.containsKey(HIDE_NEWS_EXTRA)) {
                hideNews = ((boolean) extras_.getBoolean(HIDE_NEWS_EXTRA));
            }
        }
    }

    /**
     * Re-reading extras here lets a replacement intent update deletedItemTitle and hideNews, under
     * the same present-key rule.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void closeAnnouncement() {
        // The base method is queued on the main thread with no delay, so callers on any thread can
        // ask for the announcement to close.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfActivity_.super.closeAnnouncement();
            }

        }
        , 0);
    }

    @Override
    void getBooksDialog() {
        // Queued on the main thread in the same way as closeAnnouncement, so the dialog is built
        // on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BookshelfActivity_.super.getBooksDialog();
            }

        }
        , 0);
    }

    @Override
    public void checkNews() {
        // The base checkNews runs on the background executor, and this call returns at once, so
        // callers can't rely on its results when it returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookshelfActivity_.super.checkNews();
                } catch (Throwable e) {
                    // Any failure is passed to the default uncaught-exception handler on the
                    // worker thread. It is then reported like a main-thread crash instead of
                    // vanishing with the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void deleteUnusedMedia(final String readableFile, final boolean noMediaIsPossiblyInReadableFile) {
        // The parameters are final so the background task can capture them. Deletion runs on the
        // executor with the same error forwarding as checkNews.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookshelfActivity_.super.deleteUnusedMedia(readableFile, noMediaIsPossiblyInReadableFile);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void getSettings() {
        // Settings are fetched on the background executor with the same error forwarding.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BookshelfActivity_.super.getSettings();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds the launch intent for this activity and remembers which kind of caller created it, so
     * a result returns to that caller.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<BookshelfActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BookshelfActivity_.class);
        }

        /**
         * The fragment's activity becomes the context, so the fragment should be attached when the
         * builder is made.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BookshelfActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BookshelfActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses how to start by precedence: support fragment first, then framework fragment,
         * then an activity context. Only these three paths deliver a result.
         */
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
                        // A context that isn't an activity can't receive a result, so the intent
                        // is started normally and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Both extras go through the base extra method under the shared keys, which injectExtras_
         * reads back in the started activity.
         */
        public BookshelfActivity_.IntentBuilder_ deletedItemTitle(String deletedItemTitle) {
            return ((BookshelfActivity_.IntentBuilder_) super.extra(DELETED_ITEM_TITLE_EXTRA, deletedItemTitle));
        }

        public BookshelfActivity_.IntentBuilder_ hideNews(boolean hideNews) {
            return ((BookshelfActivity_.IntentBuilder_) super.extra(HIDE_NEWS_EXTRA, hideNews));
        }

    }

}
