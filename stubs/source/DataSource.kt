// Stands in for the shortened library type that WebViewTask's higher kinds hand data to: it takes
// the time and the payload.
package source

interface DataSource {
    fun deliver(time: Long, payload: Any?)
}
