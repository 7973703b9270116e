package com.pritabex.lima;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.thinkwaresys.bydviewer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "bydLangJp";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "0.0.3";
  public static final boolean enableCrashlytics = false;
  public static final boolean isCustomerSupported = true;
  public static final String FLAVOR_target = "byd";
  public static final boolean isTarget30 = true;
  public static final String FLAVOR_stringResource = "langJp";
  public static final boolean isExperimentalModeSupported = false;
  public static final boolean isModemInfoSupported = false;
  public static final boolean isManualDownloadSupported = true;
  public static final boolean isFirmwareUpdateSupported = true;
  public static final boolean isSafeDataUpdateSupported = true;
  public static final boolean DEBUG = false;
}
