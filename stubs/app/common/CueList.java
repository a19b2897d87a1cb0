// Stands in for the shortened list factory that gives the merged holder's default target: an empty
// mutable list.
package app.common;

import java.util.ArrayList;

public final class CueList {
    private CueList() {
    }

    public static ArrayList<Object> create() {
        return new ArrayList<>();
    }
}
