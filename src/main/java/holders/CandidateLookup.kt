/*
 * A holder whose value is read when a callback runs, not when it is made (BranchLambda 10 and the
 * track-option branch read it).
 */
package holders

class CandidateLookup(@JvmField var value: Any? = null)
