// Stands in for a shortened library holder of two values: Guava's ToStringHelper.ValueHolder copy
// (value l, next holder m) and media3's preload copy (media item l, ranking data m).
package e9;

public final class m_2 {
    public final int kind;
    public Object l;
    public Object m;

    public m_2(int kind, boolean unused) {
        this.kind = kind;
    }

    public m_2(int kind, Object l, Object m) {
        this.kind = kind;
        this.l = l;
        this.m = m;
    }
}
