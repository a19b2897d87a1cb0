// Stands in for the shortened renderer type.
package app.renderer;

public interface Renderer {
}
