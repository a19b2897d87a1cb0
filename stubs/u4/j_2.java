// Stands in for JsonPath's PathTokenAppender: b appends the next token to the path.
package u4;

import java.util.ArrayList;
import java.util.List;

public final class j_2 {
    public final k_2 root;
    public final List<Object> tokens = new ArrayList<>();

    public j_2(k_2 root) {
        this.root = root;
    }

    public void b(Object token) {
        tokens.add(token);
    }
}
