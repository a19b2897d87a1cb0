// Stands in for the shortened renderer configuration.
package app.render;

public class RendererConfig {
}
