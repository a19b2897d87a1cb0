// Stands in for a shortened node type that PathParser's node lists collect.
package c9;

public class b2_2 {
}
