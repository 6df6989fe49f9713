package com.zalratix.jmg.employee;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.zalratix.jmg.employee";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 903;
  public static final String VERSION_NAME = "9.0.3";
}
