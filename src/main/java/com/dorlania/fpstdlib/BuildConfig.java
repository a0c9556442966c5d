package com.dorlania.fpstdlib;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.dorlania.fpstdlib";
  public static final String BUILD_TYPE = "debug";
}
