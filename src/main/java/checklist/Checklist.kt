package checklist

/** The segment-category checklist, under the name the set-valued settings row uses. */
typealias Checklist = overlay.OverlayLauncher
