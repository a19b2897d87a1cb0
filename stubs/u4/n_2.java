// Stands in for JsonPath's package-private WildcardPathToken ("*").
package u4;

public final class n_2 {
}
