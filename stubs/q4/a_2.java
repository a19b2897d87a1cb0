// Stands in for JsonPath's public function Parameter as the compiler copy fills it: type a (1 JSON,
// 2 path) and the evaluated flag b.
package q4;

public final class a_2 {
    public int a;
    public boolean b;
}
