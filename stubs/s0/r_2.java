// Stands in for a shortened media3 entry whose type a picks the entry a session list is built from.
package s0;

public final class r_2 {
    public final int a;
    public final Object data;

    public r_2(int type, Object data) {
        this.a = type;
        this.data = data;
    }
}
