// Stands in for a shortened group of nodes: the nodes of its first part a and of its second part b.
package c9;

import java.util.ArrayList;
import java.util.List;

public final class k3_2 {
    public final List<b2_2> a = new ArrayList<>();
    public final List<b2_2> b = new ArrayList<>();
}
