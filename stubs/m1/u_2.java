// Stands in for media3's internal sliding-percentile buffer of bandwidth samples.
package m1;

import java.util.ArrayList;
import java.util.List;

public class u_2 {
    public final List<Object> a = new ArrayList<>();
    public int c = -1;
    public int d;
    public int e;
}
