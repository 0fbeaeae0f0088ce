/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.welvario.android.PaperTownsEmoji;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.welvario.android.PaperTownsEmoji.permission.C2D_MESSAGE";
  }
}
