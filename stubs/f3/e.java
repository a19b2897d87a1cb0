// Stands in for androidx.profileinstaller's ProfileVersion, whose version byte arrays are
// package-private: the profile version that each SDK range reads.
package f3;

public final class e {
    /** SDK 31 and later. */
    public static final byte[] d = {'0', '1', '5', 0};
    /** SDK 28 to 30. */
    public static final byte[] e = {'0', '1', '0', 0};
    /** SDK 27. */
    public static final byte[] f = {'0', '0', '9', 0};
    /** SDK 26. */
    public static final byte[] g = {'0', '0', '5', 0};
    /** SDK 24 and 25. */
    public static final byte[] h = {'0', '0', '1', 0};

    private e() {
    }
}
