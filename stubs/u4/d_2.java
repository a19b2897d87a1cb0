// Stands in for JsonPath's evaluation context as the property check copy reads it: a holds the
// configuration, whose l is the JSON provider and m the option set.
package u4;

public final class d_2 {
    public final a8.n_2 a;

    public d_2(a8.n_2 configuration) {
        this.a = configuration;
    }
}
