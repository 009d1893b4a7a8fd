/*
 * Sets a static instance, fills every injected field and runs devMode before the parent's
 * onCreate, then reroutes the threaded methods. @UiThread methods are posted to the main thread
 * through UiThreadExecutor and @Background ones run on BackgroundExecutor, each then calling the
 * parent's code. Callers of startBook, startMagazine, updateBar, decryptBook, decryptMagazine or
 * startDownload therefore return before the work is done.
 */
package com.galvato.poeziebieb;

import android.app.ProgressDialog;
import android.content.Context;

import com.galvato.poeziebieb.helpers.APIHelper_;
import com.galvato.poeziebieb.helpers.DialogHelper_;
import com.galvato.poeziebieb.helpers.FileSystem_;
import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;
import com.galvato.poeziebieb.preferences.ReadStylePreferences_;
import com.galvato.poeziebieb.preferences.ReadingSessionPreferences_;

import java.io.File;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class PoezieBiebApplication_
    extends PoezieBiebApplication
{

    /**
     * Set in onCreate, so getInstance returns null before that; setForTesting can replace it.
     */
    private static PoezieBiebApplication INSTANCE_;

    public static PoezieBiebApplication getInstance() {
        return INSTANCE_;
    }

    public static void setForTesting(PoezieBiebApplication application) {
        INSTANCE_ = application;
    }

    @Override
    public void onCreate() {
        // Assigned before init_ so getInstance already works while the beans are created.
        INSTANCE_ = this;
        init_();
        super.onCreate();
    }

    private void init_() {
        readingPreferences = new ReadingSessionPreferences_(this);
        readingStyle = new ReadStylePreferences_(this);
        auth = new AuthenticationPreferences_(this);
        db = Database_.getInstance_(this);
        API = APIHelper_.getInstance_(this);
        dialog = DialogHelper_.getInstance_(this);
        fileSystem = FileSystem_.getInstance_(this);
        // Runs after every field is set, matching its @AfterInject role.
        devMode();
    }

    @Override
    public void startBook(final Context c, final int bookID) {
        // Posted with no delay and an empty id; the caller returns at once.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PoezieBiebApplication_.super.startBook(c, bookID);

            }
        }, 0);
    }

    @Override
    public void startMagazine(final Context c, final com.galvato.poeziebieb.Database.Magazine magazine) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PoezieBiebApplication_.super.startMagazine(c, magazine);

            }
        }, 0);
    }

    @Override
    void updateBar(final ProgressDialog pd, final int progress) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PoezieBiebApplication_.super.updateBar(pd, progress);

            }
        }, 0);
    }

    @Override
    public void decryptBook(final Context c, final int bookID) {
        // Runs on BackgroundExecutor with zero delay, so the caller does not wait.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PoezieBiebApplication_.super.decryptBook(c, bookID);
                } catch (Throwable e) {
                    // Any Throwable the parent did not catch goes to the process's default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void decryptMagazine(final Context c, final com.galvato.poeziebieb.Database.Magazine magazine) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PoezieBiebApplication_.super.decryptMagazine(c, magazine);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void startDownload(final Context c, final String fromURL, final File toFile, final ProgressDialog pd, final Runnable callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    PoezieBiebApplication_.super.startDownload(c, fromURL, toFile, pd, callback);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
