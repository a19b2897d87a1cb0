// Stands in for JsonPath's ArrayIndexOperation as the compiler copy builds it: the indexes and the
// comma pattern b that splits them.
package u4;

import java.util.List;
import java.util.regex.Pattern;

public final class a_2 {
    public static final Pattern b = Pattern.compile("\\s*,\\s*");
    public final List<Integer> indexes;

    public a_2(List<Integer> indexes) {
        this.indexes = indexes;
    }
}
