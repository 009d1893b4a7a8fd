/*
 * Fills DrawerActivity's injected fields and moves checkNews onto a background thread. Creating it
 * through getInstance_ or calling rebind stores the context and runs init_. init_ builds the three
 * preference helpers from that context, registers with OnViewChangedNotifier and fetches the
 * application instance. When views are later reported, onViewChanged binds the drawer views,
 * routes drawer clicks to navClick and calls setupToolbar.
 */
package com.galvato.poeziebieb.activity;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.preferences.ReadingSessionPreferences_;
import com.galvato.poeziebieb.preferences.SettingsPreferences_;
import com.galvato.vakantiebieb.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DrawerActivity_
    extends DrawerActivity
    implements OnViewChangedListener
{

    private Context context_;

    private DrawerActivity_(Context context) {
        context_ = context;
        init_();
    }

    public static DrawerActivity_ getInstance_(Context context) {
        return new DrawerActivity_(context);
    }

    private void init_() {
        readingSessionPref = new ReadingSessionPreferences_(context_);
        settingsPref = new SettingsPreferences_(context_);
        authPref = new AuthenticationPreferences_(context_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app2 = PoezieBiebApplication_.getInstance();
    }

    /**
     * Swaps in a new context and reruns init_, so the preference helpers are rebuilt on it and the
     * listener is registered again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        drawerLayout = (DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout);
        drawer = (ListView) hasViews.internalFindViewById(R.id.left_drawer);
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        mainFrame = (LinearLayout) hasViews.internalFindViewById(R.id.mainFrame);
        // The drawer lookup can yield null when the layout has no left_drawer, so the listener is
        // attached only if the drawer was found; setupToolbar runs either way.
        if (drawer!= null) {
            drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every item in the drawer's adapter must be a NavItem, or this cast throws.
                    navClick(((NavItem) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        setupToolbar();
    }

    @Override
    public void checkNews() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DrawerActivity_.super.checkNews();
                } catch (Throwable e) {
                    // Throwables from checkNews are handed to the default uncaught-exception
                    // handler for the worker thread, so they do not vanish inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
