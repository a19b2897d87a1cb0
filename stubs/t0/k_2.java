// Stands in for media3's data source input stream as the parser copies take it.
package t0;

import java.io.FilterInputStream;
import java.io.InputStream;

public class k_2 extends FilterInputStream {
    public k_2(InputStream in) {
        super(in);
    }
}
