// Stand-in for the Unity engine's player activity (ships with the Unity editor, not on Maven Central):
// a plain Activity that MainActivity extends.
package rnr.game.thrones.kingdoms;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
