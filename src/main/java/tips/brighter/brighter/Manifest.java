/*
 * Permission name built from the application ID plus ".permission.C2D_MESSAGE".
 */
package tips.brighter.brighter;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = BuildConfig.APPLICATION_ID + ".permission.C2D_MESSAGE";
  }
}
