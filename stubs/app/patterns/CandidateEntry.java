// Stands in for a java.util.regex.Pattern compiler entry as the relink copy reads it: its link node
// and its item.
package app.patterns;

import app.codec.CandidateLookup;

public class CandidateEntry {
    public CandidateLookup link;
    public Object item;
}
