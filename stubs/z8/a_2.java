// Stands in for slf4j's Logger as the shortened event-recording logger copy implements it: only the
// calls that ComponentHolder overrides.
package z8;

public interface a_2 {
    void a(Object o);
    boolean b();
    void c(Object o, Boolean b);
    void e(String s);
    void f();
    void g(String s, Object... os);
    String getName();
    void h(String s, Object... os);
    void i(Object o);
}
