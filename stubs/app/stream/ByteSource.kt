// The shortened name the Cronet-to-OkHttp copy uses for okio's public Source.
package app.stream

typealias ByteSource = okio.Source
