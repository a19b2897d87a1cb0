// Stands in for the listener type the merged holder copy keeps in a set.
package app.socket;

public interface ResponseListener {
}
