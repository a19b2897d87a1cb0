// Stands in for JsonPath's CompiledPath: the root token and whether the path starts at "$".
package u4;

public final class c_2 {
    public final k_2 root;
    public final boolean isRootPath;

    public c_2(k_2 root, boolean isRootPath) {
        this.root = root;
        this.isRootPath = isRootPath;
    }
}
