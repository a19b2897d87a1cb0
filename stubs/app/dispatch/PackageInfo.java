// Stands in for media3-session's caller information that a dispatched session command carries: the
// calling package and uid.
package app.dispatch;

public final class PackageInfo {
    public final String packageName;
    public final int uid;

    public PackageInfo(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }
}
