/*
 * A block posted with a delay on a HandlerDispatcher's handler; BranchLambda 0 cancels it.
 */
package dispatch

interface DelayedResume : Runnable
