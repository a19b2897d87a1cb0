// Stands in for the shortened per-key counter ComponentHolder's counter map keeps: a adds a value
// and refuses it once the count would overflow.
package t8;

public final class a_2 {
    public final int kind;
    public final String key;
    private long count;

    public a_2(int kind, String key) {
        this.kind = kind;
        this.key = key;
    }

    public boolean a(int value) {
        if (count > Long.MAX_VALUE - value) {
            return false;
        }
        count += value;
        return true;
    }
}
