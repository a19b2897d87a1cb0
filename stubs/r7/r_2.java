// Stands in for kotlinx.coroutines' internal ThreadState (the state a thread-context fold carries);
// FoldFunction only casts to it.
package r7;

public final class r_2 {
}
