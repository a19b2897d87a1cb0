// Stands in for JsonPath's CompiledFilter wrapping one compiled expression.
package p4;

public final class d_2 {
    public final c_2 expression;

    public d_2(c_2 expression) {
        this.expression = expression;
    }
}
