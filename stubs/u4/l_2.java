// Stands in for JsonPath's package-private check whether a model holds all properties of a token.
package u4;

public interface l_2 {
    boolean o(Object model);
}
