// Stands in for gson's LinkedTreeMap-backed default collection as the constructor copy creates it: a
// list that keeps insertion order.
package app.constructors;

import java.util.ArrayList;

public final class SimpleCollection<T> extends ArrayList<T> {
}
