// Stands in for media3-session's PlayerInfo as the session copies pass it: the player commands it
// was built for, and the player it wraps as the session copies set its track parameters and surface.
package app.dispatch2;

public final class PlayerState {
    public final Object commands;
    public androidx.media3.common.TrackSelectionParameters selectionParams;
    public SurfaceWrapper surface;

    public PlayerState(Object commands) {
        this.commands = commands;
    }

    public void setSelectionParams(androidx.media3.common.TrackSelectionParameters params) {
        this.selectionParams = params;
    }

    public void setSurface(SurfaceWrapper surface) {
        this.surface = surface;
    }
}
