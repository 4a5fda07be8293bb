package tips.brighter.brighter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "tips.brighter.fa";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fa";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "0.1.13";
}
