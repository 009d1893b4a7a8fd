/*
 * Subclass that posts the String dialog overload to the UI thread, so dialogs can be requested
 * from any thread. The resource-id overloads reach the UI thread through this override. init_ has
 * nothing to set up.
 */
package com.galvato.poeziebieb.helpers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import org.androidannotations.api.UiThreadExecutor;

public final class DialogHelper_ extends DialogHelper {

  private Context context_;

  private DialogHelper_(Context context) {
    context_ = context;
    init_();
  }

  public static DialogHelper_ getInstance_(Context context) {
    return new DialogHelper_(context);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  @Override
  public void dialog(final Context context, @Nullable final String title, final String message, final String neutral, final DialogInterface.OnClickListener listener) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DialogHelper_.super.dialog(context, title, message, neutral, listener);
      }
    }, 0L);
  }

  private void init_() {

  }

}
