// Stands in for media3-session's controller info as the registry copy keys it: a is the remote
// user the controller belongs to.
package b3;

public class x_2 {
    public final Object a;

    public x_2(Object remoteUserInfo) {
        this.a = remoteUserInfo;
    }

    /** The remote user info, as the switch-task copy reads it. */
    public Object getInfo() {
        return a;
    }
}
