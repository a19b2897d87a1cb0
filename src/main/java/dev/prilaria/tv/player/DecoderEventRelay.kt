/*
 * Listens to player events for a BrowseParser, passing format changes to its onFormatChanged
 * callback and tracking its decoderName; it ignores every other event.
 */
package dev.prilaria.tv.player

class DecoderEventRelay(val owner: BrowseParser) : w0.c_2 {

    override fun a(value: o0.w1_2?) = Unit

    override fun b(value: Int) = Unit

    override fun c(event: w0.a_2?, format: o0.t_2) {
        owner.onFormatChanged?.invoke(format)
    }

    override fun d(value: v0.c_2?) = Unit

    override fun e(event: w0.a_2?, data: h1.z_2?) = Unit

    /**
     * Clears the name only when it matches, so an event for another decoder keeps the current one.
     */
    override fun f(event: w0.a_2?, decoderName: String) {
        if (owner.decoderName == decoderName) {
            owner.decoderName = null
        }
    }

    override fun g(event: w0.a_2?, decoderName: String) {
        owner.decoderName = decoderName
    }

    override fun h(value: o0.u0_2?) = Unit

    override fun i(event: w0.a_2?, value: Int, time: Long) = Unit

    override fun j(player: o0.b1_2?, events: w0.b_2?) = Unit

    override fun k(data: h1.z_2?) = Unit
}
