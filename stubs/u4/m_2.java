// Stands in for JsonPath's package-private ScanPathToken ("..").
package u4;

public final class m_2 {
}
