// Stands in for java.util.regex.Pattern's compiler state as the relink copy reads it: the group
// keys already placed and the list of entries.
package app.patterns;

public interface PatternCompiler {
    Object keys();

    Object entries();
}
