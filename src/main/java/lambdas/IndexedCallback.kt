/*
 * The name BrowseAdapter gives BranchLambda: its branch 12 hands a loaded emoji bitmap to every span
 * sharing the url and redraws the TextView.
 */
package lambdas

typealias IndexedCallback = BranchLambda
