/*
 * Builds TIMESTAMP_PATTERN once at class load, with IGNORE_CASE. For a timestamp match, 1:02:03
 * gives groups 1, 02 and 03, while 1:23 leaves group 3 unset.
 */
package dev.prilaria.tv.browse;

import kotlin.text.Regex;
import kotlin.text.RegexOption;

public abstract class LinkPatterns {
    // Matches a web link, or a timestamp such as 1:23 or 1:02:03 (ASCII or
    // fullwidth colons) that is not part of a longer token.
    public static final Regex TIMESTAMP_PATTERN;
    static {
        TIMESTAMP_PATTERN = new Regex("(?:https?://|www\\.)\\S+|(?<![0-9A-Za-z:\uFF1A/=@#.+-])([0-9]+)[:\uFF1A]([0-9]{2})(?:[:\uFF1A]([0-9]{2}))?(?![0-9A-Za-z:\uFF1A/]|[.,][0-9])",
                RegexOption.IGNORE_CASE);
    }
}
