/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.alteto.myhodo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.alteto.metrolabs.permission.C2D_MESSAGE";
  }
}
