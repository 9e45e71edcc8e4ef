/*
 * Holds the app's JPush message permission name as a string constant.
 */
package rnr.game.thrones.kingdoms;

public final class Manifest {
 public static final class permission {
  public static final java.lang.String JPUSH_MESSAGE = "rnr.game.thrones.kingdoms.permission.JPUSH_MESSAGE";
 }
}
