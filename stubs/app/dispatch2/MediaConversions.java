// Stands in for media3-session's LegacyConversions as the queue copy calls it: the legacy
// Bluetooth folder type for a media3 folder type.
package app.dispatch2;

public final class MediaConversions {
    public static int level;

    private MediaConversions() {
    }

    /** media3 FOLDER_TYPE_* (0 none .. 6 years) to MediaDescriptionCompat BT_FOLDER_TYPE_*. */
    public static long toFolderType(Integer folderType) {
        switch (folderType) {
            case 1: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 4;
            case 6: return 5;
            default: return 0;
        }
    }
}
