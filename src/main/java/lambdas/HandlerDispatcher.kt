/*
 * The handler BranchLambda 0 removes a pending delayed block from.
 */
package lambdas

import android.os.Handler

class HandlerDispatcher(@JvmField val handler: Handler)
