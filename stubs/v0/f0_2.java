// Stands in for media3's DefaultMediaClock.PlaybackParametersListener, which is nested in a
// package-private class and so cannot be named outside androidx.media3.exoplayer.
package v0;

public interface f0_2 {
}
