/*
 * The repositories' shared loader: the ComponentHolder role that runs work on the IO scheduler and
 * posts each Result to a main-thread handler (kind 11), under the name the content repository
 * builds it by.
 */
package support

import android.os.Handler
import app.dispatch.ComponentHolder
import dev.prilaria.tv.DispatchSupplier
import dev.prilaria.tv.ValueSupplier

typealias MainThreadLoader = ComponentHolder

/** The loader over [handler], reading the content service from [service] on each page. */
fun MainThreadLoader(handler: Handler, service: DispatchSupplier): MainThreadLoader =
    ComponentHolder(handler, ValueSupplier { service.get() })
