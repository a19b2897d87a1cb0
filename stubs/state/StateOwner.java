// Stands in for the shortened owner of a saved state holder.
package state;

public interface StateOwner {
    StateHolder state();
}
