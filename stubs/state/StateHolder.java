// Stands in for the shortened saved state: its items.
package state;

public class StateHolder {
    public Object[] items;
}
