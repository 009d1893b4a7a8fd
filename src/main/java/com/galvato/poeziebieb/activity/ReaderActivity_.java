/*
 * Extends ReaderActivity with the wiring it needs. init_ fills the application and file-system
 * fields. onCreate makes this instance's notifier current while init_ and super.onCreate run,
 * restores the previous one, and sets the layout. Setting the layout fires onViewChanged, which
 * binds the reader views, toolbar, progress controls and overlays, attaches handlers to six
 * buttons, then runs four setup methods. updateCurrentPage is moved onto the UI thread, and static
 * builders start this class from a context or a fragment.
 */
package com.galvato.poeziebieb.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.activity.reader.ReaderView;
import com.galvato.poeziebieb.helpers.FileSystem_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReaderActivity_ extends ReaderActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ joins whichever static notifier is current, so
        // the swap must wrap init_. The restore puts the earlier notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View binding and reader setup happen here, after super.onCreate has returned. The view
        // fields are therefore unset during ReaderActivity.onCreate.
        setContentView(R.layout.reader_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // This is an unchecked cast. A layout view whose type differs from its field throws
        // ClassCastException at the assignment in onViewChanged.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = PoezieBiebApplication_.getInstance();
        fileSystem = FileSystem_.getInstance_(this);
    }

    /**
     * Each setContentView variant notifies after the superclass call. Replacing the content
     * therefore re-binds every field and re-runs setupActionBar, setupReader, setupSeekBar and
     * setUIVisibilityListener.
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
        // An id the layout lacks leaves its field null. The handler hookups below check for null,
        // but the four setup calls at the end run regardless.
        readerWeb = ((ReaderView) hasViews.internalFindViewById(R.id.reader));
        buttons = ((ViewGroup) hasViews.internalFindViewById(R.id.bottomButtons));
        readerProgressText = ((TextView) hasViews.internalFindViewById(R.id.readerProgress));
        seekBar = ((SeekBar) hasViews.internalFindViewById(R.id.readerProgressBar));
        // cover and readerButtonSeek are assigned without a cast.
        cover = hasViews.internalFindViewById(R.id.readerCover);
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        invisibleReader = ((ReaderView) hasViews.internalFindViewById(R.id.inivisbleReader));
        pageTotalProgress = ((LinearLayout) hasViews.internalFindViewById(R.id.pageTotalProgress));
        // Unlike the five buttons below, readerButtonSeek is kept as a field as well as getting a
        // click handler.
        readerButtonSeek = hasViews.internalFindViewById(R.id.readerButtonSeek);
        toolbarContainer = ((ViewGroup) hasViews.internalFindViewById(R.id.toolbarContainer));
        loadingOverlay = ((LinearLayout) hasViews.internalFindViewById(R.id.readerLoader));
        topProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.top_progress));
        // These five buttons are looked up only to attach click handlers and are not kept as
        // fields.
        View readerButtonHelp = hasViews.internalFindViewById(R.id.readerButtonHelp);
        View readerButtonTheme = hasViews.internalFindViewById(R.id.readerButtonTheme);
        View readerButtonFont = hasViews.internalFindViewById(R.id.readerButtonFont);
        View readerButtonSettings = hasViews.internalFindViewById(R.id.readerButtonSettings);
        View readerButtonPanel = hasViews.internalFindViewById(R.id.readerButtonPanel);
        // Each handler forwards to a parent method. The null checks let a layout leave out any of
        // these buttons.
        if (readerButtonSeek!= null) {
            readerButtonSeek.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    clickSeekButton();
                }
            });
        }
        if (readerButtonHelp!= null) {
            readerButtonHelp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    clickHelpButton();
                }
            });
        }
        if (readerButtonTheme!= null) {
            readerButtonTheme.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    clickThemeButton();
                }
            });
        }
        if (readerButtonFont!= null) {
            readerButtonFont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    clickFontButton();
                }
            });
        }
        if (readerButtonSettings!= null) {
            readerButtonSettings.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    clickSettingsButton();
                }
            });
        }
        if (readerButtonPanel!= null) {
            readerButtonPanel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    bottomBarClick();
                }
            });
        }
        // These run only after every field and handler above is set, so each can use any bound
        // view.
        setupActionBar();
        setupReader();
        setupSeekBar();
        setUIVisibilityListener();
    }

    @Override
    void updateCurrentPage() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches ReaderActivity's method. A plain call would
                // post this override again.
                ReaderActivity_.super.updateCurrentPage();
            }
        }, 0L);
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
            super(context, ReaderActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached, because its activity becomes the builder's
            // context.
            super(fragment.getActivity(), ReaderActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ReaderActivity_.class);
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
