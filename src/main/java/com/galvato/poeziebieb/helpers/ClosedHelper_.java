/*
 * Subclass that supplies ClosedHelper's preferences and application and moves its two annotated
 * methods onto the right threads: closeLibrary is posted to the UI thread, and checkClosed runs on
 * a background executor.
 */
package com.galvato.poeziebieb.helpers;

import android.content.Context;

import com.galvato.poeziebieb.PoezieBiebApplication_;
import com.galvato.poeziebieb.preferences.SettingsPreferences_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class ClosedHelper_ extends ClosedHelper {

  private Context context_;

  private ClosedHelper_(Context context) {
    context_ = context;
    init_();
  }

  public static ClosedHelper_ getInstance_(Context context) {
    return new ClosedHelper_(context);
  }

  private void init_() {
    settingsPref = new SettingsPreferences_(context_);
    app = PoezieBiebApplication_.getInstance();
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  @Override
  void closeLibrary(final ClosableContext closable) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        // Runs the parent's logic when the UI thread picks up the task, with no delay.
        ClosedHelper_.super.closeLibrary(closable);
      }
    }, 0L);
  }

  @Override
  public void checkClosed(final ClosableContext closable) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          // Any throwable that escapes the check goes to the default uncaught handler, so it is
          // not lost on the executor thread.
          ClosedHelper_.super.checkClosed(closable);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
