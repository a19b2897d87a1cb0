// Stands in for Cronet's request-finished listener (Cronet is not served): only its type is named,
// by the request-builder form of LoungeSession, which the app never builds.
package w8;

public abstract class c_2 {
}
