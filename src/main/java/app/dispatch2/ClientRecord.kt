// The controller record the sequenced-future copy (DispatchTask2 kinds 0 and 1) reads: the registry
// (ComponentHolder kind 4) the controller is kept in; MultiTypeCallback reads the session state, the
// session and the surface it set.
package app.dispatch2

import app.dispatch.ComponentHolder
import java.lang.ref.WeakReference

class ClientRecord(@JvmField val holder: ComponentHolder) : ControllerRecord() {
    @JvmField var sessionState: SessionState = SessionState(null)
    @JvmField var sessionRef: WeakReference<Any?> = WeakReference(null)
    @JvmField var surface: SurfaceWrapper? = null
}
