// Stands in for androidx.media's controller identity as the legacy callback copy keeps it: package
// name, pid and uid.
package app.compat;

import java.util.Objects;

public final class RequestInfo {
    public final String packageName;
    public final int pid;
    public final int uid;

    public RequestInfo(String packageName, int pid, int uid) {
        this.packageName = packageName;
        this.pid = pid;
        this.uid = uid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RequestInfo)) {
            return false;
        }
        RequestInfo other = (RequestInfo) o;
        return pid == other.pid && uid == other.uid && Objects.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, pid, uid);
    }
}
