/*
 * Holds a process-wide context created from a copy of the given context's current configuration;
 * getLocale returns null until setLocale has run.
 */
package com.pritabex.lima.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class LocaleUtil {
  private static Context appContext;

  public static Context getLocale() {
    return LocaleUtil.appContext;
  }

  public static void setLocale(Context context) {
    Resources res = context.getResources();
    Configuration configuration = new Configuration(res.getConfiguration());
    LocaleUtil.appContext = context.createConfigurationContext(configuration);
  }
}
