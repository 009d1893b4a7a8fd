/*
 * Subclass that uses the Context passed to getInstance_ or rebind as FileSystem's root context;
 * each getInstance_ call makes a new instance.
 */
package com.galvato.poeziebieb.helpers;

import android.content.Context;

public final class FileSystem_ extends FileSystem {

  private Context context_;

  private FileSystem_(Context context) {
    context_ = context;
    init_();
  }

  public static FileSystem_ getInstance_(Context context) {
    return new FileSystem_(context);
  }

  private void init_() {
    context = context_;
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
