/*
 * Holds the app's declared custom permission name as a string constant.
 */
package pl.weldevo.alarmclock;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="pl.weldevo.alarmclock.permission.C2D_MESSAGE";
  }
}
