// Stands in for the shortened ring buffer of recent player events: itemCount, removeFirst, addLast.
package app.ring;

import java.util.ArrayDeque;

public final class EventQueue extends ArrayDeque<Object> {
    public EventQueue(int unused) {
        super();
    }

    public int getItemCount() {
        return size();
    }
}
