// Stands in for java.util.regex.Pattern's private compiler state as the named-group copy reads it:
// the named groups and the error it raises.
package q3;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

public class PatternCompiler {
    public final String pattern;
    public final Map<String, Integer> namedGroups = new HashMap<>();

    public PatternCompiler(String pattern) {
        this.pattern = pattern;
    }

    public boolean hasNamedGroup(String name) {
        return namedGroups.containsKey(name);
    }

    public HashMap<String, Integer> namedGroupMap() {
        return new HashMap<>(namedGroups);
    }

    public RuntimeException error(int index, String description) {
        return new PatternSyntaxException(description, pattern, index);
    }
}
