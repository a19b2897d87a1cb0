// Stands in for a java.util.regex.Pattern node as the relink copy reads it: its neighbours.
package app.patterns;

public class PatternCandidate {
    public Object next;
    public Object prev;
}
