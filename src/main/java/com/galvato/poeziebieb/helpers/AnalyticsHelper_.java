/*
 * Subclass that builds AnalyticsHelper's preferences from a Context; getInstance_ returns a new
 * instance on each call, and rebind rebuilds the preferences against another Context.
 */
package com.galvato.poeziebieb.helpers;

import android.content.Context;

import com.galvato.poeziebieb.preferences.ReadStylePreferences_;

public final class AnalyticsHelper_ extends AnalyticsHelper {

  private Context context_;

  private AnalyticsHelper_(Context context) {
    context_ = context;
    init_();
  }

  public static AnalyticsHelper_ getInstance_(Context context) {
    return new AnalyticsHelper_(context);
  }

  private void init_() {
    pref = new ReadStylePreferences_(context_);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

}
