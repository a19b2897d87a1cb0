// Stands in for media3's DefaultTrackSelector.AudioTrackInfo: one track of a group with its
// selection parameters, support flags and preferred language names.
package app.tracks;

import app.model.Buffer;

public final class TrackEntry {
    public final int groupIndex;
    public final Buffer group;
    public final int trackIndex;
    public final SelectionParams params;
    public final int support;
    public final String language;
    public final String extraLanguage;

    public TrackEntry(int groupIndex, Buffer group, int trackIndex, SelectionParams params, int support, String language, String extraLanguage) {
        this.groupIndex = groupIndex;
        this.group = group;
        this.trackIndex = trackIndex;
        this.params = params;
        this.support = support;
        this.language = language;
        this.extraLanguage = extraLanguage;
    }
}
