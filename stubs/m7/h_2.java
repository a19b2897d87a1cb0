// Stands in for the Kotlin stdlib's internal regex match result (kotlin.text.MatcherMatchResult):
// the matcher that found the match and the input it searched.
package m7;

import java.util.regex.Matcher;

public final class h_2 {
    public final Matcher matcher;
    public final CharSequence input;

    public h_2(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }
}
