// Stands in for the shortened renderer the factory copy builds from a description and configuration.
package app.render;

public final class RendererImpl implements app.renderer.Renderer {
    public final RendererSpec spec;
    public final RendererConfig config;

    public RendererImpl(RendererSpec spec, RendererConfig config) {
        this.spec = spec;
        this.config = config;
    }
}
