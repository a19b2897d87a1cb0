// The controller record the sequenced-future copy (DispatchTask2 kinds 0 and 1) reads: the registry
// (ComponentHolder kind 4) the controller is kept in.
package app.dispatch2

import app.dispatch.ComponentHolder

class ClientRecord(@JvmField val holder: ComponentHolder)
