// The future names the session and transform copies use, joined to the one future type and mapper
// in app.socket (Guava's AbstractFuture and AsyncFunction).
package futures

typealias FutureMapper = app.socket.FutureMapper
typealias FutureTask2 = app.socket.FutureTask2
