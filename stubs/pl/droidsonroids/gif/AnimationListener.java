/*
 * Stand-in for android-gif-drawable's animation listener (the served AAR's decoder is
 * Android-native and cannot load on this JVM).
 */
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
