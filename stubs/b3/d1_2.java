// Stands in for media3-session's legacy controller callback type; the connect callback copy only
// takes it as an argument.
package b3;

public interface d1_2 {
}
