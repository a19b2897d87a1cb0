// Stands in for the shortened renderer factory the dummy copy implements.
package app.render;

public interface RendererFactory {
    app.renderer.Renderer createRenderer(RendererSpec spec, RendererConfig config);

    app.renderer.Renderer createEmptyRenderer();
}
