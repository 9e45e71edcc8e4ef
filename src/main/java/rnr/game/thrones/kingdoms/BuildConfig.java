package rnr.game.thrones.kingdoms;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
