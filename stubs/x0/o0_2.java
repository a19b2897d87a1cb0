// Stands in for a media3 internal renderer state: j1 asks for a re-check.
package x0;

public class o0_2 {
    public boolean j1;
}
