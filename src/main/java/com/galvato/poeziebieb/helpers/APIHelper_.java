/*
 * Generated companion of APIHelper that gives it authentication preferences for its Context and
 * runs every request method on a background pool. Each override wraps the parent's method in a
 * BackgroundExecutor task with no ID, no delay and no serial key, so calls return at once, may run
 * in parallel and may finish in any order. The parent's methods, not this class, decide when the
 * callback is called. Anything they throw is passed to the thread's default uncaught-exception
 * handler.
 */
package com.galvato.poeziebieb.helpers;

import android.content.Context;

import com.galvato.poeziebieb.preferences.AuthenticationPreferences_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.json.JSONObject;

public final class APIHelper_ extends APIHelper {

  /**
   * The Context used to build the preferences; rebind replaces it.
   */
  private Context context_;

  private APIHelper_(Context context) {
    context_ = context;
    init_();
  }

  /**
   * Builds a new instance on each call rather than returning a shared one.
   */
  public static APIHelper_ getInstance_(Context context) {
    return new APIHelper_(context);
  }

  private void init_() {
    // auth is rebuilt from the current Context, both at construction and in rebind.
    auth = new AuthenticationPreferences_(context_);
  }

  /**
   * Swaps in a new Context and rebuilds auth from it, so later requests use preferences bound to
   * that Context.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  @Override
  public void getBooks(final JSONCallback callback) {
    // With an empty ID and serial key and zero delay, the task can't be cancelled by ID and is not
    // ordered after other requests.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.getBooks(callback);
        } catch (Throwable e) {
          // Throwables go to the default handler on the worker thread, so this wrapper never
          // reports a failure to the callback itself.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void register(final JSONCallback callback, final JSONObject object) {
    // object is read on the worker thread after this call returns, so changes the caller makes to
    // it afterwards may be sent.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.register(callback, object);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void validateEmail(final JSONCallback callback, final String email) {
    // Same wrapping as getBooks, with the email passed through unchanged.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.validateEmail(callback, email);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void validateLogin(final JSONCallback callback, final String hash) {
    // The hash is passed through as given, and two validations started back to back may complete
    // in either order.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.validateLogin(callback, hash);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void resendActivationEmail(final JSONCallback callback, final String email) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.resendActivationEmail(callback, email);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void login(final JSONCallback callback, final String email, final String postalCode, final Boolean sixteenOrOlder, final Boolean marketingCookies) {
    // The two Boolean flags are boxed and passed on as they are, null included.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.login(callback, email, postalCode, sixteenOrOlder, marketingCookies);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void getSettings(final JSONCallback callback) {
    // Settings requests are not merged, so each call queues its own task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.getSettings(callback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void getNews(final JSONCallback callback, final String token, final boolean force) {
    // token and force are captured at call time, and a later call with force set does not cancel
    // an earlier one that is still running.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.getNews(callback, token, force);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void getThumbs(final JSONCallback callback, final List<Integer> ids) {
    // ids is passed by reference, so any change to the list before the worker reads it would be
    // seen.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.getThumbs(callback, ids);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void saveAnalytics(final JSONCallback callback, final JSONObject object) {
    // Analytics calls share the same pool as the other requests and get no priority over them.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.saveAnalytics(callback, object);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void isClosed(final JSONCallback callback) {
    // Returns before the check has run, and the method is void, so the caller gets nothing back
    // directly.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          APIHelper_.super.isClosed(callback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
