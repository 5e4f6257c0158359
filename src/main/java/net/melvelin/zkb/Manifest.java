/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code can refer to them without retyping the text.
 */
package net.melvelin.zkb;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "net.melvelin.zkb.permission.C2D_MESSAGE";
    /**
     * Required for MIPUSH
     */
    public static final String MIPUSH_RECEIVE = "net.melvelin.zkb.permission.MIPUSH_RECEIVE";
    public static final String RECEIVE_MSG = "net.melvelin.zkb.permission.RECEIVE_MSG";
  }
}
