// Stands in for the shortened media3 value read from an entry; an entry without data cannot be read.
package s0;

public final class s_2 {
    public final r_2 entry;

    public s_2(r_2 entry) throws q_2 {
        if (entry.data == null) {
            throw new q_2("Entry has no data");
        }
        this.entry = entry;
    }
}
