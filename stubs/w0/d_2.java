// Stands in for a media3 internal listener event lambda; kind tells which event it sends.
package w0;

public class d_2 {
    public final int kind;

    public d_2(int kind) {
        this.kind = kind;
    }
}
