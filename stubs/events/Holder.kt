// Stands in for the shortened library holder that SwitchRunnable's last kind reaches: it holds the
// renderer it delegates to.
package events

interface Holder {
    val delegate: Any?
}
