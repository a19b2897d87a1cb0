// Stands in for the shortened library renderer that SwitchRunnable's last kind updates with its
// argument.
package render

interface Renderer {
    fun update(value: Int)
}
