// Stands in for JsonPath's RootPathToken as the compiler copy in PathParser builds it: f is the root
// token, "$" or "@".
package u4;

public final class k_2 {
    public final String f;

    public k_2(char rootToken) {
        this.f = Character.toString(rootToken);
    }
}
