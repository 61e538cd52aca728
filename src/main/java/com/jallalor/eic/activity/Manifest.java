/*
 * Holds the app's custom push-message permission name as a constant.
 */
package com.jallalor.eic.activity;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.jallalor.eic.activity.permission.JPUSH_MESSAGE";
  }
}
