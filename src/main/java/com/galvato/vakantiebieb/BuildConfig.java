package com.galvato.vakantiebieb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galvato.vakantiebieb";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vakantiebieb";
  public static final int VERSION_CODE = 78;
  public static final String VERSION_NAME = "7.0.3";
}
