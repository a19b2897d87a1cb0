/*
 * Prepares MPD manifest text by adding an availabilityStartTime attribute and removing
 * SegmentTimeline blocks.
 */
package dev.prilaria.tv.content.youtube;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

public abstract class SegmentTimelineUtil {

 /**
  * The lazy .*? with DOT_MATCHES_ALL removes each block separately, even across lines, and keeps
  * any text between two blocks.
  */
 public static final Regex SEGMENT_TIMELINE_REGEX =
         new Regex("<SegmentTimeline>.*?</SegmentTimeline>", RegexOption.DOT_MATCHES_ALL);

 /** Injects availabilityStartTime into an MPD manifest and strips its SegmentTimeline blocks. */
 public static String injectAvailabilityStart(final long startTimestampMs, final String mpd) {
  // A new formatter is made per call because SimpleDateFormat is not thread-safe; it renders the
  // milliseconds in UTC, to the millisecond, with a literal Z.
  final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
  fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
  final String availabilityStart = fmt.format(new Date(startTimestampMs));
  // The attribute is added only where the exact text "<MPD " occurs.
  final String patched = StringsKt.replace(mpd, "<MPD ",
          "<MPD availabilityStartTime=\"" + availabilityStart + "\" ", false);
  return SEGMENT_TIMELINE_REGEX.replace(patched, "");
 }
}
