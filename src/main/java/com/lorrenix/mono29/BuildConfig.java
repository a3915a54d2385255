package com.lorrenix.mono29;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lorrenix.mono29";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "withDecoderExtensions";
  public static final int VERSION_CODE = 61;
  public static final String VERSION_NAME = "4.53";
  public static final boolean USE_DECODER_EXTENSIONS  = true;
}
