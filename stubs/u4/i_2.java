// Stands in for JsonPath's package-private PropertyPathToken: the property names e, the quote
// character, and g()/e() which tell whether the token ends the path and whether it names several
// properties.
package u4;

import java.util.List;

public final class i_2 {
    public final List<String> e;
    public final char stringDelimiter;
    public boolean leaf = true;

    public i_2(List<String> properties, char stringDelimiter) {
        this.e = properties;
        this.stringDelimiter = stringDelimiter;
    }

    public boolean g() {
        return leaf;
    }

    public boolean e() {
        return e.size() > 1;
    }
}
