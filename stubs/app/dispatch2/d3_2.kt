// The shortened name PathParser uses for the bitmap loader it wraps (r0.c_2).
package app.dispatch2

typealias d3_2 = r0.c_2
